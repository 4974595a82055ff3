package com.mivetix.core.ios;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Collects and reports iOS-related diagnostics.
 */
public class iOSDiagnostics {

    private final AtomicLong bootstraps = new AtomicLong();
    private final AtomicLong successfulBootstraps = new AtomicLong();
    private final AtomicLong syncs = new AtomicLong();
    private final AtomicLong successfulSyncs = new AtomicLong();
    private final AtomicLong updates = new AtomicLong();
    private final List<String> errors = new ArrayList<>();

    /**
     * Records a bootstrap result.
     * @param success Whether bootstrap was successful
     */
    public void recordBootstrap(boolean success) {
        bootstraps.incrementAndGet();
        if (success) {
            successfulBootstraps.incrementAndGet();
        }
    }

    /**
     * Records a sync result.
     * @param success Whether sync was successful
     */
    public void recordSync(boolean success) {
        syncs.incrementAndGet();
        if (success) {
            successfulSyncs.incrementAndGet();
        }
    }

    /**
     * Records an update result.
     * @param success Whether update was successful
     */
    public void recordUpdate(boolean success) {
        updates.incrementAndGet();
    }

    /**
     * Records an error.
     * @param source Error source
     * @param message Error message
     */
    public void recordError(String source, String message) {
        synchronized (errors) {
            errors.add(source + ": " + message);
        }
    }

    /**
     * Gets the total number of bootstraps.
     * @return Bootstrap count
     */
    public long totalBootstraps() {
        return bootstraps.get();
    }

    /**
     * Gets the number of successful bootstraps.
     * @return Successful bootstrap count
     */
    public long successfulBootstraps() {
        return successfulBootstraps.get();
    }

    /**
     * Gets the total number of syncs.
     * @return Sync count
     */
    public long totalSyncs() {
        return syncs.get();
    }

    /**
     * Gets the number of successful syncs.
     * @return Successful sync count
     */
    public long successfulSyncs() {
        return successfulSyncs.get();
    }

    /**
     * Gets the total number of updates.
     * @return Update count
     */
    public long totalUpdates() {
        return updates.get();
    }

    /**
     * Gets the number of errors.
     * @return Error count
     */
    public long errorCount() {
        synchronized (errors) {
            return errors.size();
        }
    }

    /**
     * Generates a diagnostics report.
     * @return iOS diagnostics report
     */
    public IOSDiagReport generateReport() {
        synchronized (errors) {
            return new IOSDiagReport(
                    bootstraps.get(),
                    successfulBootstraps.get(),
                    syncs.get(),
                    successfulSyncs.get(),
                    updates.get(),
                    errors.size(),
                    List.copyOf(errors)
            );
        }
    }
}
