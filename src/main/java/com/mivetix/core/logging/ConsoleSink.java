/*
 * Prints each log entry to standard output as one line of timestamp, severity in brackets, logger
 * name and message, and always reports itself healthy.
 */
package com.mivetix.core.logging;

public class ConsoleSink implements LogSink {
    private final String name;

    public ConsoleSink(String name) { this.name = name; }

    @Override public void write(LogEntry entry) {
        System.out.println(entry.timestamp() + " [" + entry.severity() + "] "
                + entry.loggerName() + " - " + entry.message());
    }
    @Override public void flush() { System.out.flush(); }
    @Override public boolean isHealthy() { return true; }
    @Override public String name() { return name; }
}
