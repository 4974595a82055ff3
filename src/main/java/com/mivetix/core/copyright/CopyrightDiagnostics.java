package com.mivetix.core.copyright;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class CopyrightDiagnostics {

    private static final Logger log = LoggerFactory.getLogger(CopyrightDiagnostics.class);

    private final AtomicLong licenses = new AtomicLong();
    private final AtomicLong claims = new AtomicLong();
    private final AtomicLong takedowns = new AtomicLong();
    private final AtomicLong errors = new AtomicLong();
    private final Map<String, String> errorLog = new ConcurrentHashMap<>();

    public void recordLicenseRegistered() {
        licenses.incrementAndGet();
    }

    public void recordClaimFiled() {
        claims.incrementAndGet();
    }

    public void recordTakedown() {
        takedowns.incrementAndGet();
    }

    public void recordError(String source, String message) {
        errors.incrementAndGet();
        // Keyed by source and message, so a repeated error overwrites one entry while the counter
        // still rises: two identical errors give an errorCount of 2 and one map entry.
        errorLog.put(source + ":" + message, message);
        log.warn("Copyright error from {}: {}", source, message);
    }

    public long totalLicenses() {
        return licenses.get();
    }

    public long totalClaims() {
        return claims.get();
    }

    public long totalTakedowns() {
        return takedowns.get();
    }

    public long errorCount() {
        return errors.get();
    }

    public CopyrightReport generateReport() {
        CopyrightReport report = new CopyrightReport(
                licenses.get(), claims.get(), takedowns.get(), errors.get()
        );
        log.info("Copyright report generated: {} licenses, {} claims",
                report.totalLicenses(), report.totalClaims());
        return report;
    }
}
