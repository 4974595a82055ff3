/*
 * Named logger that drops messages below its subsystem's level and passes the rest to the
 * manager's dispatcher as log entries.
 */
package com.mivetix.core.logging;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;

public class CoreLogger {
    private final String name;
    private final LogManager manager;

    public CoreLogger(String name, LogManager manager) {
        this.name = name;
        this.manager = manager;
    }

    public void log(LogLevel level, String message) {
        // Uses LogLevel's natural order: a level that compares lower than the subsystem threshold
        // is skipped.
        if (level.compareTo(manager.subsystemLevel(name)) < 0) return;
        // The name fills three entry fields; each entry also gets a random id, the current time
        // and the calling thread's id.
        manager.dispatcher().dispatch(new LogEntry(UUID.randomUUID(), Instant.now(), level, name, name, name,
                Thread.currentThread().threadId(), null, null, message, Map.of(), null, null));
    }
}
