package com.mivetix.core.sharedcore;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * Framework for structured logging with appenders and history.
 */
public class LoggingFramework {

    private static final Logger log = LoggerFactory.getLogger(LoggingFramework.class);

    public record LogEntry(String level, String message, Map<String, String> context, long timestamp) {}

    private final AtomicReference<String> level = new AtomicReference<>("INFO");
    private final Map<String, Consumer<LogEntry>> appenders = new ConcurrentHashMap<>();
    private final List<LogEntry> history = new CopyOnWriteArrayList<>();

    /**
     * Logs a message at the given level with context.
     * @param level the log level
     * @param message the log message
     * @param context additional context data
     */
    public void log(String level, String message, Map<String, String> context) {
        if (level == null || message == null) {
            return;
        }
        LogEntry entry = new LogEntry(level, message, context != null ? new ConcurrentHashMap<>(context) : new ConcurrentHashMap<>(), System.currentTimeMillis());
        history.add(entry);
        for (Consumer<LogEntry> appender : appenders.values()) {
            appender.accept(entry);
        }
    }

    /**
     * Sets the log level.
     * @param level the new log level
     */
    public void setLevel(String level) {
        if (level != null) {
            this.level.set(level.toUpperCase());
            log.info("Log level set to: {}", level);
        }
    }

    /**
     * Returns the current log level.
     * @return the current log level
     */
    public String getLevel() {
        return level.get();
    }

    /**
     * Adds a log appender.
     * @param name the appender name
     * @param appender the appender consumer
     */
    public void addAppender(String name, Consumer<LogEntry> appender) {
        if (name != null && appender != null) {
            appenders.put(name, appender);
            log.info("Appender added: {}", name);
        }
    }

    /**
     * Removes a log appender.
     * @param name the appender name
     */
    public void removeAppender(String name) {
        if (name != null) {
            appenders.remove(name);
            log.info("Appender removed: {}", name);
        }
    }

    /**
     * Returns the log history filtered by level.
     * @param level the level to filter by, or null for all
     * @return list of log entries
     */
    public List<LogEntry> getLogHistory(String level) {
        if (level == null) {
            return new ArrayList<>(history);
        }
        List<LogEntry> filtered = new ArrayList<>();
        for (LogEntry entry : history) {
            if (entry.level().equalsIgnoreCase(level)) {
                filtered.add(entry);
            }
        }
        return filtered;
    }

    /**
     * Clears the log history.
     */
    public void clearHistory() {
        history.clear();
        log.info("Log history cleared");
    }
}
