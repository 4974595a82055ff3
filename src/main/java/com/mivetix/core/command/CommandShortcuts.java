package com.mivetix.core.command;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.common.util.Preconditions;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/** Keyboard shortcuts bound to commands, one command per key combination. */
public final class CommandShortcuts {

    private static final Logger log = LoggerFactory.getLogger(CommandShortcuts.class);

    /** A key combination (e.g. "ctrl+h") that runs {@code commandId} with {@code args}. */
    public record Shortcut(String keys, String commandId, Map<String, Object> args) {}

    private final Map<String, Shortcut> bindings = new ConcurrentHashMap<>();

    /** Binds the shortcut's keys, replacing any earlier binding of the same keys. */
    public void bind(Shortcut shortcut) {
        Preconditions.checkNotNull(shortcut, "shortcut must not be null");
        Shortcut previous = bindings.put(shortcut.keys(), shortcut);
        if (previous != null) {
            log.info("Shortcut {} rebound from {} to {}", shortcut.keys(), previous.commandId(), shortcut.commandId());
        }
    }

    /** Returns the shortcut bound to {@code keys}, if any. */
    public Optional<Shortcut> get(String keys) {
        return Optional.ofNullable(bindings.get(keys));
    }
}
