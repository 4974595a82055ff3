/*
 * Contract for a log destination: write an entry, flush, report health and give a name.
 */
package com.mivetix.core.logging;

public interface LogSink {
    void write(LogEntry entry);
    void flush();
    boolean isHealthy();
    String name();
}
