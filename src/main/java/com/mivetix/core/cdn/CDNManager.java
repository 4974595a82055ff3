/*
 * Acts as the entry point over the package's CDN components. The constructor builds one of each,
 * and the manifest generator reads from the same origin store, so the public methods route into
 * that shared set. A recorded download goes to both the tracker and the diagnostics, so per-asset
 * and regional counts grow in step with the global totals. Health and metrics count edges that
 * pass the replicator's check, and their latency figures are random values in a fixed range. The
 * accessors expose the shared components, for example so assets can be replicated before download
 * URLs are requested.
 */
package com.mivetix.core.cdn;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class CDNManager {

    private static final Logger log = LoggerFactory.getLogger(CDNManager.class);

    private final OriginStore originStore;
    private final ManifestGenerator manifestGenerator;
    private final EdgeReplicator edgeReplicator;
    private final CacheManager cacheManager;
    private final DownloadTracker downloadTracker;
    private final CDNDiagnostics diagnostics;

    public CDNManager() {
        this.originStore = new OriginStore();
        this.manifestGenerator = new ManifestGenerator(originStore);
        this.edgeReplicator = new EdgeReplicator();
        this.cacheManager = new CacheManager();
        this.downloadTracker = new DownloadTracker();
        this.diagnostics = new CDNDiagnostics();
    }

    /**
     * Returns null both for a null id and for a release with no generated manifest, but only logs
     * the second case.
     */
    public ReleaseManifest getManifest(String releaseId) {
        if (releaseId == null) return null;
        ReleaseManifest manifest = manifestGenerator.getManifest(releaseId);
        if (manifest == null) {
            log.warn("Manifest not found for {}", releaseId);
            return null;
        }
        return manifest;
    }

    /**
     * An asset gets a URL only after it has been replicated to at least one edge; otherwise this
     * returns null.
     */
    public String getDownloadUrl(String assetId) {
        if (assetId == null) return null;
        List<String> edges = edgeReplicator.getReplicatedEdges(assetId);
        if (edges.isEmpty()) {
            log.warn("No edges found for asset {}", assetId);
            return null;
        }
        // Picks one replica at random on each call, so with two replicated edges each is chosen
        // about half the time.
        String edge = edges.get(ThreadLocalRandom.current().nextInt(edges.size()));
        String url = edgeReplicator.getEndpoint(edge) + "/assets/" + assetId;
        log.info("Generated download URL for {}: {}", assetId, url);
        return url;
    }

    public void recordDownload(String assetId, String region, long bytesTransferred) {
        // The duration passed on is a random 50 to 499 ms, because the upper bound of nextLong is
        // exclusive, and it feeds the tracker's regional average latency.
        downloadTracker.recordDownload(assetId, region, bytesTransferred,
            ThreadLocalRandom.current().nextLong(50, 500));
        diagnostics.recordDownload(assetId, bytesTransferred);
        log.info("Recorded download for {} ({} bytes)", assetId, bytesTransferred);
    }

    public boolean invalidateCache(String assetId) {
        if (assetId == null) return false;
        boolean result = cacheManager.invalidateAsset(assetId);
        if (result) {
            // Only a successful invalidation is counted as a cache miss in diagnostics; if there
            // was no entry, the diagnostics are left unchanged.
            diagnostics.recordCacheMiss();
            log.info("Cache invalidated for {}", assetId);
        }
        return result;
    }

    public CDNHealth getHealth() {
        // checkEdgeHealth only tests whether a node is registered, and getEdgeNodes lists
        // registered nodes, so this counts every node listed at that moment.
        int activeEdges = 0;
        for (String node : edgeReplicator.getEdgeNodes()) {
            if (edgeReplicator.checkEdgeHealth(node)) {
                activeEdges++;
            }
        }

        double latency = ThreadLocalRandom.current().nextDouble(10.0, 100.0);
        // Current epoch milliseconds modulo 10,000,000, so the value cycles through 0 to 9,999,999
        // (about 2.8 hours) and does not depend on when the manager started.
        long uptime = Instant.now().toEpochMilli() % 10_000_000;

        // The status string is the constant "healthy" whatever the edge count.
        return new CDNHealth("healthy", activeEdges, latency, uptime);
    }

    public boolean switchMirror(String assetId) {
        if (assetId == null) return false;
        List<String> edges = edgeReplicator.getReplicatedEdges(assetId);
        // Needs at least two replicas so that at least one remains after a removal.
        if (edges.size() < 2) {
            log.warn("Not enough edges to switch mirror for {}", assetId);
            return false;
        }
        // Drops the first replica in replication order; for example, edges [a, b] become [b].
        String currentEdge = edges.get(0);
        edgeReplicator.removeFromEdge(assetId, currentEdge);
        log.info("Switched mirror for {} from {}", assetId, currentEdge);
        return true;
    }

    public CDNMetrics getMetrics() {
        CDNMetrics metrics = new CDNMetrics(
            diagnostics.totalDownloads(),
            diagnostics.totalBytesTransferred(),
            diagnostics.cacheHitRate(),
            (int) edgeReplicator.getEdgeNodes().stream().filter(edgeReplicator::checkEdgeHealth).count(),
            ThreadLocalRandom.current().nextDouble(20.0, 80.0)
        );
        // The empty array is passed as the logger's argument list, since the message has no
        // placeholders.
        log.info("Retrieved CDN metrics", new Object[0]);
        return metrics;
    }

    public OriginStore originStore() {
        return originStore;
    }

    public ManifestGenerator manifestGenerator() {
        return manifestGenerator;
    }

    public EdgeReplicator edgeReplicator() {
        return edgeReplicator;
    }

    public CacheManager cacheManager() {
        return cacheManager;
    }

    public DownloadTracker downloadTracker() {
        return downloadTracker;
    }

    public CDNDiagnostics diagnostics() {
        return diagnostics;
    }
}
