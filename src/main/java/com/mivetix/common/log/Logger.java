package com.mivetix.common.log;

/** Logging facade used by every class: SLF4J-style {@code {}} placeholders, a trailing Throwable prints its stack trace. */
public interface Logger {
    void debug(String fmt, Object... args);

    void info(String fmt, Object... args);

    void warn(String fmt, Object... args);

    void error(String fmt, Object... args);

    /** Logs at error level with the given Throwable's stack trace. */
    void error(Throwable t, String fmt, Object... args);
}
