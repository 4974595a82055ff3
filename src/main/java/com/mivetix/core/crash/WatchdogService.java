/*
 * Watches for stuck threads: callers register a name, which stamps the current time, and a single
 * daemon scheduler thread runs check every five seconds after start. Each check asks the JVM's
 * thread MXBean for deadlocked threads and compares every registered timestamp against timeoutMs,
 * only logging what it finds. isThreadHung applies the same timeout test on demand; re-registering
 * a name restarts its clock.
 */
package com.mivetix.core.crash;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class WatchdogService {

    private static final Logger log = LoggerFactory.getLogger(WatchdogService.class);
    /**
     * The daemon flag keeps this thread from holding the JVM open at exit.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "hero-watchdog");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Long> monitoredThreads = new ConcurrentHashMap<>();
    private final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Thirty seconds by default; volatile so a new value takes effect on the next check.
     */
    private volatile long timeoutMs = 30000;
    private volatile boolean enabled = true;

    public void start() {
        // compareAndSet makes repeated start calls schedule the check only once.
        if (running.compareAndSet(false, true)) {
            scheduler.scheduleAtFixedRate(this::check, 5000, 5000, TimeUnit.MILLISECONDS);
            log.info("Watchdog service started");
        }
    }

    public void stop() {
        running.set(false);
        // shutdown stops later runs but does not interrupt a check already in progress.
        scheduler.shutdown();
        log.info("Watchdog service stopped");
    }

    public void monitor(String name, Thread thread) {
        monitoredThreads.put(name, System.currentTimeMillis());
        log.debug("Now monitoring thread: {}", name);
    }

    public void unmonitor(String name) {
        monitoredThreads.remove(name);
    }

    public void setTimeoutMs(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRunning() {
        return running.get();
    }

    public boolean isThreadHung(String name) {
        Long start = monitoredThreads.get(name);
        if (start == null) {
            return false;
        }
        // The comparison is strict: with the default 30000 ms, an entry stamped at time t reads as
        // hung only from t + 30001.
        return System.currentTimeMillis() - start > timeoutMs;
    }

    public Map<String, Long> getMonitoredThreads() {
        return Map.copyOf(monitoredThreads);
    }

    private void check() {
        // While disabled the scheduler keeps firing, but each run returns at once.
        if (!enabled || !running.get()) {
            return;
        }

        ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
        // findDeadlockedThreads returns null when no thread is deadlocked, hence the null check
        // before the length test.
        long[] deadlockedIds = threadBean.findDeadlockedThreads();
        if (deadlockedIds != null && deadlockedIds.length > 0) {
            log.error("Deadlocked threads detected: {}", deadlockedIds.length);
        }

        // One timestamp is taken for the whole pass so that every entry is measured against the
        // same moment.
        long now = System.currentTimeMillis();
        monitoredThreads.forEach((name, startTime) -> {
            long elapsed = now - startTime;
            // A hung thread is logged on every pass until it is unmonitored or registered again.
            if (elapsed > timeoutMs) {
                log.warn("Thread '{}' may be hung ({}ms)", name, elapsed);
            }
        });
    }
}
