/*
 * Returns one CoreLogger per name, creating it on first request with this factory's manager.
 */
package com.mivetix.core.logging;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LoggerFactory {
    /**
     * Static, so all factory instances share it: whichever factory first asks for a name binds its
     * manager to that logger for good.
     */
    private static final Map<String, CoreLogger> loggers = new ConcurrentHashMap<>();
    private LogManager manager;

    public LoggerFactory(LogManager manager) {
        this.manager = manager;
    }

    public CoreLogger getLogger(String name) {
        return loggers.computeIfAbsent(name, n -> new CoreLogger(n, manager));
    }

    public CoreLogger getLogger(Class<?> clazz) {
        return getLogger(clazz.getName());
    }

    public LogManager manager() { return manager; }
}
