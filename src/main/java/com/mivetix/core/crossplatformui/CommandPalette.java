/*
 * Keeps commands keyed by id and an ordered history of executed ids, and reports each accepted
 * execution to the shared UIDiagnostics. executeCommand checks that the id is registered, appends
 * it to history (repeats included) and notifies diagnostics; it runs no command behaviour itself.
 * searchCommands matches a query case-insensitively against names and categories.
 */
package com.mivetix.core.crossplatformui;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class CommandPalette {
    private static final Logger log = LoggerFactory.getLogger(CommandPalette.class);

    public record UICommand(String id, String name, String category, String shortcut) {}

    private final Map<String, UICommand> commands = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<String> history = new CopyOnWriteArrayList<>();
    private final UIDiagnostics diagnostics;

    public CommandPalette(UIDiagnostics diagnostics) {
        this.diagnostics = diagnostics;
    }

    public void registerCommand(String id, String name, String category, String shortcut) {
        // id and name must be non-null, while category and shortcut may be null; registering an
        // existing id replaces the earlier command.
        if (id == null || name == null) { log.warn("Attempted to register command with null arguments"); return; }
        commands.put(id, new UICommand(id, name, category, shortcut));
        log.info("Registered command: {} ({})", id, name);
    }

    public boolean executeCommand(String commandId) {
        // Null or unregistered ids return false without touching history or diagnostics.
        if (commandId == null || !commands.containsKey(commandId)) { log.warn("Unknown command: {}", commandId); return false; }
        history.add(commandId);
        diagnostics.recordCommand(commandId);
        log.info("Executed command: {}", commandId);
        return true;
    }

    public List<UICommand> searchCommands(String query) {
        // A null or blank query returns an empty list rather than every command.
        if (query == null || query.isBlank()) return List.of();
        String lower = query.toLowerCase();
        // category is null-checked because registration allows it, and name needs no check; result
        // order follows map iteration, not registration order.
        return commands.values().stream()
            .filter(c -> c.name().toLowerCase().contains(lower)
                || (c.category() != null && c.category().toLowerCase().contains(lower)))
            .collect(Collectors.toUnmodifiableList());
    }

    public List<String> getCommandHistory() {
        return List.copyOf(history);
    }

    public void clearHistory() {
        history.clear();
        log.info("Cleared command history");
    }

    public boolean isRegistered(String commandId) {
        if (commandId == null) return false;
        return commands.containsKey(commandId);
    }
}
