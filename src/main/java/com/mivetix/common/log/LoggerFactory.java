/*
 * Builds Logger objects that print timestamped lines to System.err, filtered by one level
 * threshold fixed when the class loads. getLogger wraps the class's simple name in a StderrLogger;
 * each of its methods passes the index of its level in LEVELS to write, which drops lines below
 * THRESHOLD, fills {} placeholders through format, and prints a stack trace when a Throwable is
 * given or trails the arguments.
 */
package com.mivetix.common.log;

import java.io.PrintStream;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

/** Hands out loggers that write to standard error; the level is read from the system property {@code hero.log.level} (default INFO). */
public final class LoggerFactory {
    private static final String[] LEVELS = {"DEBUG", "INFO", "WARN", "ERROR"};
    /**
     * Read once at class load, so setting the property later changes nothing; the index is
     * compared with each line's level in write.
     */
    private static final int THRESHOLD = threshold(System.getProperty("hero.log.level", "INFO"));

    private LoggerFactory() {}

    public static Logger getLogger(Class<?> type) {
        return new StderrLogger(type.getSimpleName());
    }

    /**
     * Matches the name case-insensitively against LEVELS and returns its index, so "warn" gives 2;
     * a name that matches none returns 1, the INFO index.
     */
    private static int threshold(String name) {
        for (int i = 0; i < LEVELS.length; i++) {
            if (LEVELS[i].equals(name.toUpperCase(Locale.ROOT))) return i;
        }
        return 1;
    }

    /** Replaces each {@code {}} in order with the next argument. */
    static String format(String fmt, Object[] args) {
        if (fmt == null) return "null";
        StringBuilder sb = new StringBuilder(fmt.length() + 16);
        int argIndex = 0;
        int from = 0;
        int at;
        // Stops at whichever runs out first, placeholders or arguments: "a {} b {}" with [1] gives
        // "a 1 b {}", and extra arguments are left out of the text.
        while ((at = fmt.indexOf("{}", from)) >= 0 && args != null && argIndex < args.length) {
            sb.append(fmt, from, at).append(String.valueOf(args[argIndex++]));
            from = at + 2;
        }
        return sb.append(fmt.substring(from)).toString();
    }

    private static int placeholders(String fmt) {
        int count = 0;
        // Counts non-overlapping "{}" by jumping two characters past each match; a null format
        // counts 0.
        for (int at = fmt == null ? -1 : fmt.indexOf("{}"); at >= 0; at = fmt.indexOf("{}", at + 2)) count++;
        return count;
    }

    private record StderrLogger(String name) implements Logger {
        @Override public void debug(String fmt, Object... args) { write(0, null, fmt, args); }
        @Override public void info(String fmt, Object... args) { write(1, null, fmt, args); }
        @Override public void warn(String fmt, Object... args) { write(2, null, fmt, args); }
        @Override public void error(String fmt, Object... args) { write(3, null, fmt, args); }
        @Override public void error(Throwable t, String fmt, Object... args) { write(3, t, fmt, args); }

        private void write(int level, Throwable thrown, String fmt, Object[] args) {
            if (level < THRESHOLD) return;
            Throwable t = thrown;
            // A trailing Throwable is taken as the exception only when there are more arguments
            // than placeholders: "failed {}" with (name, ex) prints ex's trace, while "failed {}"
            // with (ex) only puts ex's text in the message.
            if (t == null && args != null && args.length > 0
                    && args[args.length - 1] instanceof Throwable last && args.length > placeholders(fmt)) {
                t = last;
            }
            PrintStream err = System.err;
            // Holding the stream's lock keeps one line and its stack trace together when several
            // threads log through these loggers at once.
            synchronized (err) {
                err.println(LocalTime.now().truncatedTo(ChronoUnit.MILLIS) + " " + LEVELS[level] + " [" + name + "] " + format(fmt, args));
                if (t != null) t.printStackTrace(err);
            }
        }
    }
}
