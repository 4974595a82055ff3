/*
 * Keeps portal-wide totals of projects, releases, assets and errors in AtomicLong counters that
 * start at zero and only grow. generateReport copies them into a CreatorPortalReport, reading each
 * counter separately.
 */
package com.mivetix.core.creatorportal;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicLong;

public class CreatorDiagnostics {
    /**
     * Public static, so other code can log under this class's name.
     */
    public static final Logger log = LoggerFactory.getLogger(CreatorDiagnostics.class);
    private final AtomicLong projectCount = new AtomicLong();
    private final AtomicLong releaseCount = new AtomicLong();
    private final AtomicLong assetCount = new AtomicLong();
    private final AtomicLong errorCount = new AtomicLong();

    public void recordProjectCreated() { projectCount.incrementAndGet(); }
    public void recordReleasePublished() { releaseCount.incrementAndGet(); }
    public void recordAssetUploaded() { assetCount.incrementAndGet(); }

    /**
     * The count is bumped before logging, so it includes the error even if the log call throws.
     */
    public void recordError(String source, String message) {
        errorCount.incrementAndGet();
        log.error("CreatorPortal error from {}: {}", source, message);
    }

    public long totalProjects() { return projectCount.get(); }
    public long totalReleases() { return releaseCount.get(); }
    public long totalAssets() { return assetCount.get(); }
    public long errorCount() { return errorCount.get(); }

    public CreatorPortalReport generateReport() {
        return new CreatorPortalReport(
                projectCount.get(), releaseCount.get(),
                assetCount.get(), errorCount.get()
        );
    }
}
