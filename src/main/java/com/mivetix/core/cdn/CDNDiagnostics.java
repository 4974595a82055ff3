/*
 * Keeps CDN-wide counters for downloads, bytes, cache hits and misses, and errors in atomics, so
 * any thread can record without locking. The record methods only add to these counters, while the
 * getters and generateReport read them. A report copies one reading of each counter into an
 * immutable record. Each counter is read separately, so a report taken while other threads are
 * recording may mix values from slightly different moments.
 */
package com.mivetix.core.cdn;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class CDNDiagnostics {

    private static final Logger log = LoggerFactory.getLogger(CDNDiagnostics.class);

    /**
     * This is a nested record, so inside this class the name CDNReport means this type and not the
     * package-level record of the same shape.
     */
    public record CDNReport(
        long totalDownloads,
        long totalBytesTransferred,
        long totalCacheHits,
        long totalCacheMisses,
        double cacheHitRate,
        long errorCount,
        int activeEdges
    ) {}

    private final AtomicLong downloads = new AtomicLong();
    private final AtomicLong bytesTransferred = new AtomicLong();
    private final AtomicLong cacheHits = new AtomicLong();
    private final AtomicLong cacheMisses = new AtomicLong();
    private final AtomicLong errors = new AtomicLong();
    /**
     * Keeps only the latest message for each source, because put replaces any earlier entry under
     * the same key.
     */
    private final ConcurrentHashMap<String, String> errorLog = new ConcurrentHashMap<>();
    /**
     * Goes into each report unchanged, since no method here assigns it.
     */
    private volatile int activeEdges = 3;

    /**
     * assetId is not used, and bytes is added exactly as given.
     */
    public void recordDownload(String assetId, long bytes) {
        downloads.incrementAndGet();
        bytesTransferred.addAndGet(bytes);
    }

    public void recordCacheHit() {
        cacheHits.incrementAndGet();
    }

    public void recordCacheMiss() {
        cacheMisses.incrementAndGet();
    }

    public void recordError(String source, String message) {
        errors.incrementAndGet();
        errorLog.put(source, message);
        log.warn("CDN error from {}: {}", source, message);
    }

    public long totalDownloads() {
        return downloads.get();
    }

    public long totalBytesTransferred() {
        return bytesTransferred.get();
    }

    public long totalCacheHits() {
        return cacheHits.get();
    }

    public long totalCacheMisses() {
        return cacheMisses.get();
    }

    /**
     * Hits divided by hits plus misses, with 0.0 returned before anything is recorded so there is
     * no division by zero; for example, 3 hits and 1 miss give 0.75.
     */
    public double cacheHitRate() {
        long total = cacheHits.get() + cacheMisses.get();
        if (total == 0) return 0.0;
        return (double) cacheHits.get() / total;
    }

    public long errorCount() {
        return errors.get();
    }

    public CDNReport generateReport() {
        CDNReport report = new CDNReport(
            downloads.get(),
            bytesTransferred.get(),
            cacheHits.get(),
            cacheMisses.get(),
            cacheHitRate(),
            errors.get(),
            activeEdges
        );
        log.info("Generated CDN report: {} downloads, {} bytes, {} errors",
            report.totalDownloads(), report.totalBytesTransferred(), report.errorCount());
        return report;
    }
}
