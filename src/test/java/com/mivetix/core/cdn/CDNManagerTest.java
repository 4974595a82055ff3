/*
 * Covers the CDN manager's parts: origin asset storage, manifest generation and signing, edge
 * replication that drives download URLs, download tracking by region, cache header expiry, and
 * health figures. They share state through the one CDNManager instance. Assets stored in the
 * origin determine a manifest's size, and the replicas recorded by the edge replicator decide
 * which endpoint a download URL points at. Values that other tests can change, such as total
 * stored size and edge count, are read first and checked as differences.
 */
package com.mivetix.core.cdn;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class CDNManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static CDNManager cdn() { return Hero.services().resolve(CDNManager.class); }

    @Test
    void manifestIsSizedFromStoredAssetsAndVerifiedWithItsKey() {
        CDNManager cdn = cdn();
        cdn.originStore().storeAsset("cdn-m1", new byte[]{1, 2, 3}, "x");
        cdn.originStore().storeAsset("cdn-m2", new byte[]{4, 5}, "y");
        // The missing id adds nothing, so 3 + 2 stored bytes give a total size of 5.
        ReleaseManifest manifest = cdn.manifestGenerator().generateManifest("cdn-r1", List.of("cdn-m1", "cdn-m2", "cdn-missing"));
        assertEquals(5, manifest.totalSize());
        assertTrue(manifest.version().startsWith("1.0."));
        assertEquals(64, manifest.checksum().length());
        assertEquals(manifest, cdn.getManifest("cdn-r1"));
        assertNull(cdn.getManifest("cdn-r-unknown"));

        // Verifying with the signing key passes and with a different key fails.
        SignedManifest signed = cdn.manifestGenerator().signManifest(manifest, "cdn-key");
        assertTrue(cdn.manifestGenerator().verifyManifest(signed, "cdn-key"));
        assertFalse(cdn.manifestGenerator().verifyManifest(signed, "cdn-other-key"));
        // A blank release id raises an exception instead of producing a manifest.
        assertThrows(IllegalArgumentException.class, () -> cdn.manifestGenerator().generateManifest(" ", List.of()));
    }

    @Test
    void originStoreKeepsAssetsAndTheirTotalSize() {
        OriginStore store = cdn().originStore();
        long size = store.getTotalSize();
        assertTrue(store.storeAsset("cdn-s1", new byte[]{1, 2, 3}, "x"));
        assertTrue(store.storeAsset("cdn-s2", new byte[]{1}, "y"));
        assertEquals(size + 4, store.getTotalSize());
        // Storing under an existing id replaces the asset, and the total follows: 4 - 3 + 1 leaves
        // it 2 above the start.
        assertTrue(store.storeAsset("cdn-s1", new byte[]{9}, "z"));
        assertEquals(size + 2, store.getTotalSize());
        assertArrayEquals(new byte[]{9}, store.getAsset("cdn-s1").data());
        assertTrue(store.deleteAsset("cdn-s2"));
        assertNull(store.getAsset("cdn-s2"));
        assertEquals(size + 1, store.getTotalSize());
        // A blank id or a blank content type is refused.
        assertFalse(store.storeAsset(" ", new byte[]{1}, "x"));
        assertFalse(store.storeAsset("cdn-s3", new byte[]{1}, " "));
    }

    @Test
    void downloadUrlUsesTheEndpointOfAReplicaNode() {
        CDNManager cdn = cdn();
        EdgeReplicator edges = cdn.edgeReplicator();
        // An asset with no replica has no download URL.
        assertNull(cdn.getDownloadUrl("cdn-a1"));
        assertTrue(edges.replicate("cdn-a1", "edge-us-east"));
        assertEquals("https://us-east.edgecache.example/assets/cdn-a1", cdn.getDownloadUrl("cdn-a1"));
        // With a single replica there is no other mirror to switch to; after replicateToAll below,
        // the switch succeeds.
        assertFalse(cdn.switchMirror("cdn-a1"));

        // A node added at runtime serves URLs built from its own endpoint followed by /assets/ and
        // the asset id.
        edges.addEdgeNode("cdn-edge-test", "http://localhost:8080");
        assertTrue(edges.replicate("cdn-a2", "cdn-edge-test"));
        assertEquals("http://localhost:8080/assets/cdn-a2", cdn.getDownloadUrl("cdn-a2"));
        assertFalse(edges.replicate("cdn-a2", "cdn-edge-unknown"));

        assertTrue(edges.replicateToAll("cdn-a3").stream().allMatch(ReplicationResult::success));
        assertTrue(cdn.getDownloadUrl("cdn-a3").endsWith("/assets/cdn-a3"));
        assertTrue(cdn.switchMirror("cdn-a3"));
        // After the mirror switch the asset is expected on exactly one edge fewer than the total.
        assertEquals(edges.getEdgeNodes().size() - 1, edges.getReplicatedEdges("cdn-a3").size());
    }

    @Test
    void downloadsAreTrackedPerAssetAndRegion() {
        CDNManager cdn = cdn();
        cdn.recordDownload("cdn-d1", "cdn-eu", 100);
        cdn.recordDownload("cdn-d1", "cdn-eu", 50);
        cdn.recordDownload("cdn-d2", "cdn-us", 10);
        // A download with no region is not counted, so cdn-d3 reports 0.
        cdn.recordDownload("cdn-d3", null, 10);
        RegionalStats eu = cdn.downloadTracker().getRegionalStats().get("cdn-eu");
        assertEquals(2, eu.downloads());
        assertEquals(150, eu.bytesTransferred());
        // Average latency is only checked against the 50 to 500 ms bounds, not compared exactly.
        assertTrue(eu.avgLatencyMs() >= 50 && eu.avgLatencyMs() < 500);
        assertEquals(2, cdn.downloadTracker().getDownloadCount("cdn-d1"));
        assertEquals(0, cdn.downloadTracker().getDownloadCount("cdn-d3"));
        List<String> top = cdn.downloadTracker().getTopAssets(100);
        // cdn-d1, with two downloads, must rank ahead of cdn-d2, with one.
        assertTrue(top.indexOf("cdn-d1") < top.indexOf("cdn-d2"));
    }

    @Test
    void cacheEntriesAreInvalidatedAndPurged() throws InterruptedException {
        CDNManager cdn = cdn();
        CacheManager cache = cdn.cacheManager();
        cache.setCacheHeader("cdn-c1", 60);
        cache.setCacheHeader("cdn-cp-1", 60);
        cache.setCacheHeader("cdn-cp-2", 60);
        // A zero-second lifetime expires at once; the 2 ms sleep below lets the clock move past
        // that expiry before the purge.
        cache.setCacheHeader("cdn-c-old", 0);
        assertEquals(60, cache.getCacheHeader("cdn-c1"));
        assertTrue(cdn.invalidateCache("cdn-c1"));
        // A second invalidation of the same key reports false, and a removed header reads as -1.
        assertFalse(cdn.invalidateCache("cdn-c1"));
        assertEquals(-1, cache.getCacheHeader("cdn-c1"));
        // The prefix match removes both cdn-cp- entries and returns how many it removed.
        assertEquals(2, cache.invalidateByPrefix("cdn-cp-"));
        Thread.sleep(2);
        assertTrue(cache.purgeExpired() >= 1);
        assertEquals(-1, cache.getCacheHeader("cdn-c-old"));
    }

    @Test
    void healthAndMetricsCountTheRegisteredEdges() {
        CDNManager cdn = cdn();
        int nodes = cdn.edgeReplicator().getEdgeNodes().size();
        // At least the three edges named at the end of this test are expected to be present.
        assertTrue(nodes >= 3);
        CDNHealth health = cdn.getHealth();
        assertEquals("healthy", health.status());
        assertEquals(nodes, health.activeEdges());
        assertEquals(nodes, cdn.getMetrics().activeEdges());
        // A newly added edge shows up in both health and metrics straight away.
        cdn.edgeReplicator().addEdgeNode("cdn-edge-health", "http://localhost:8081");
        assertEquals(nodes + 1, cdn.getHealth().activeEdges());
        assertEquals(nodes + 1, cdn.getMetrics().activeEdges());
        assertTrue(Set.copyOf(cdn.edgeReplicator().getEdgeNodes()).containsAll(Set.of("edge-us-east", "edge-us-west", "edge-eu-west")));
    }
}
