/*
 * Tests the crash services started by HeroBootstrap. An uncaught exception on a new thread is
 * captured as the last crash. Reports saved to a directory read back with their fields. The
 * watchdog reports a monitored name as hung only once its registration is older than the timeout.
 */
package com.mivetix.core.crash;

import com.mivetix.api.crash.CrashReport;
import com.mivetix.api.crash.CrashReporter;
import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CrashTest {

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
    }

    @Test
    void anUncaughtExceptionBecomesTheLastCrash() throws InterruptedException {
        RuntimeException failure = new RuntimeException("crash-test boom");
        // The exception escapes the thread with no explicit report call, and join ensures the
        // thread has ended before lastCrash is read.
        Thread thread = new Thread(() -> { throw failure; }, "crash-test-thread");
        thread.start();
        thread.join();
        CrashReport last = Hero.services().resolve(CrashReporter.class).lastCrash();
        assertSame(failure, last.exception());
        assertEquals("crash-test-thread", last.threadName());
        assertTrue(last.stackTrace().contains("crash-test boom"));
    }

    @Test
    void savedReportsReadBackWithTheirTimestampAndStackTrace(@TempDir Path dir) {
        CrashReporter crashes = Hero.services().resolve(CrashReporter.class);
        LocalDateTime at = LocalDateTime.of(2025, 1, 2, 3, 4, 5);
        crashes.saveLocal(new CrashReport("c1", at, new RuntimeException("x"), "main", Map.of("os", "linux"),
            "java.lang.RuntimeException: x\n\tat A.b(A.java:1)", "last line", false, null), dir);
        crashes.saveLocal(new CrashReport("c2", at.plusHours(1), new RuntimeException("y"), "render", Map.of(),
            "trace two", "", false, null), dir);
        // The file name joins the timestamp, formatted with hyphens and an underscore, and the
        // report id.
        assertTrue(dir.resolve("crash-2025-01-02_03-04-05-c1.txt").toFile().isFile());
        List<CrashReport> read = crashes.localReports(dir);
        CrashReport first = read.stream().filter(r -> r.id().equals("c1")).findFirst().orElseThrow();
        assertEquals(2, read.size());
        assertEquals(at, first.timestamp());
        assertEquals("main", first.threadName());
        assertEquals("java.lang.RuntimeException: x\n\tat A.b(A.java:1)", first.stackTrace());
        // A directory that does not exist yields an empty list rather than an exception.
        assertEquals(List.of(), crashes.localReports(dir.resolve("missing")));
    }

    @Test
    void watchdogFlagsOnlyStaleMonitoredNames() throws InterruptedException {
        WatchdogService watchdog = Hero.services().resolve(WatchdogService.class);
        assertTrue(watchdog.isRunning());
        assertFalse(watchdog.isThreadHung("unknown"));
        // With a 20 ms timeout, the 50 ms sleep makes the registration stale, so the name counts
        // as hung. Monitoring it again refreshes it.
        watchdog.setTimeoutMs(20);
        watchdog.monitor("crash-test-worker", Thread.currentThread());
        Thread.sleep(50);
        assertTrue(watchdog.isThreadHung("crash-test-worker"));
        watchdog.monitor("crash-test-worker", Thread.currentThread());
        assertFalse(watchdog.isThreadHung("crash-test-worker"));
        // Unmonitoring the name and restoring the long timeout keep the short timeout from
        // affecting later users of the shared watchdog.
        watchdog.unmonitor("crash-test-worker");
        watchdog.setTimeoutMs(30000);
    }
}
