/*
 * Atomic counters for build triggers, outcomes, promotions and errors, and each increment is also
 * logged. Callers report triggers and outcomes separately. totalBuilds minus successes and
 * failures therefore gives the builds still running or left without an outcome. generateReport
 * assembles a CICDReport from the current values.
 */
package com.mivetix.core.cicd;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class CICDDiagnostics {

    private static final Logger log = LoggerFactory.getLogger(CICDDiagnostics.class);

    private final AtomicLong totalBuilds = new AtomicLong();
    private final AtomicLong successfulBuilds = new AtomicLong();
    private final AtomicLong failedBuilds = new AtomicLong();
    private final AtomicLong totalPromotions = new AtomicLong();
    private final AtomicLong errorCount = new AtomicLong();
    /**
     * Counts every finished build per branch, successes and failures alike: 2 successes and 1
     * failure on one branch give 3.
     */
    private final ConcurrentHashMap<String, AtomicLong> buildsByBranch = new ConcurrentHashMap<>();

    public void recordBuildTriggered() {
        totalBuilds.incrementAndGet();
        log.info("Build triggered", new Object[0]);
    }

    public void recordBuildSuccess(String branch) {
        successfulBuilds.incrementAndGet();
        // branch must be non-null, because ConcurrentHashMap rejects null keys.
        buildsByBranch.computeIfAbsent(branch, k -> new AtomicLong()).incrementAndGet();
        log.info("Build succeeded on branch {}", new Object[]{branch});
    }

    public void recordBuildFailure(String branch) {
        failedBuilds.incrementAndGet();
        buildsByBranch.computeIfAbsent(branch, k -> new AtomicLong()).incrementAndGet();
        log.warn("Build failed on branch {}", new Object[]{branch});
    }

    public void recordPromotion(String environment) {
        totalPromotions.incrementAndGet();
        log.info("Promotion to {}", new Object[]{environment});
    }

    public void recordError(String source, String message) {
        errorCount.incrementAndGet();
        log.error("Error from {}: {}", new Object[]{source, message});
    }

    public long totalBuilds() { return totalBuilds.get(); }
    public long successfulBuilds() { return successfulBuilds.get(); }
    public long failedBuilds() { return failedBuilds.get(); }
    public long totalPromotions() { return totalPromotions.get(); }

    public Map<String, Long> buildsByBranch() {
        // Copies each counter's current value, so the returned map does not change with later
        // builds.
        ConcurrentHashMap<String, Long> result = new ConcurrentHashMap<>();
        buildsByBranch.forEach((k, v) -> result.put(k, v.get()));
        return result;
    }

    public long errorCount() { return errorCount.get(); }

    public CICDReport generateReport() {
        // Each value is read separately, so a build recorded during the call may appear in some
        // fields and not in others.
        return new CICDReport(totalBuilds(), successfulBuilds(), failedBuilds(),
                totalPromotions(), buildsByBranch(), errorCount());
    }
}
