/*
 * Counts launcher outcomes in independent atomic counters and logs installs and errors as they are
 * recorded. Callers report each launch, install and error once, and generateReport copies the
 * counters into a LauncherReport.
 */
package com.mivetix.core.launcher;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicLong;

public class DiagnosticsManager {

    private static final Logger log = LoggerFactory.getLogger(DiagnosticsManager.class);

    private final AtomicLong totalLaunches = new AtomicLong();
    private final AtomicLong successfulLaunches = new AtomicLong();
    private final AtomicLong failedLaunches = new AtomicLong();
    private final AtomicLong totalInstalls = new AtomicLong();
    private final AtomicLong successfulInstalls = new AtomicLong();
    private final AtomicLong errorCount = new AtomicLong();

    /**
     * Every call increments the total and exactly one of the success or failure counters, so
     * totalLaunches equals their sum once all calls have finished; nothing is logged here.
     */
    public void recordLaunch(boolean success) {
        totalLaunches.incrementAndGet();
        if (success) {
            successfulLaunches.incrementAndGet();
        } else {
            failedLaunches.incrementAndGet();
        }
    }

    /**
     * Failed installs have no counter of their own and are totalInstalls minus successfulInstalls,
     * so 5 total and 3 successful means 2 failed.
     */
    public void recordInstall(String version, boolean success) {
        totalInstalls.incrementAndGet();
        if (success) {
            successfulInstalls.incrementAndGet();
        }
        log.info("Install recorded: {} success={}", version, success);
    }

    public void recordError(String code, String message) {
        errorCount.incrementAndGet();
        log.error("Launcher error [{}]: {}", code, message);
    }

    public long totalLaunches() {
        return totalLaunches.get();
    }

    public long successfulLaunches() {
        return successfulLaunches.get();
    }

    public long failedLaunches() {
        return failedLaunches.get();
    }

    public long totalInstalls() {
        return totalInstalls.get();
    }

    public long successfulInstalls() {
        return successfulInstalls.get();
    }

    public long errorCount() {
        return errorCount.get();
    }

    /**
     * Each counter is read separately, so a report taken while other threads are recording may mix
     * values from before and after a call.
     */
    public LauncherReport generateReport() {
        return new LauncherReport(
            totalLaunches.get(),
            successfulLaunches.get(),
            failedLaunches.get(),
            totalInstalls.get(),
            successfulInstalls.get(),
            errorCount.get()
        );
    }
}
