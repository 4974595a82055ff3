/*
 * Covers the asset pipeline services, each resolved from the shared registry after one bootstrap.
 * The cache is checked for expiry and for its hit and miss counters, and the checksum helpers for
 * their handling of case and null. The validators are checked for collecting every problem rather
 * than stopping at the first, and compilation, dependency discovery and hot reload for the state
 * they keep between calls. Because the services are shared, counters are compared as deltas and
 * keys carry an "ap-" prefix.
 */
package com.mivetix.core.assetpipeline;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AssetPipelineTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static <T> T get(Class<T> type) { return Hero.services().resolve(type); }

    @Test
    void cacheHoldsAssetsUntilTheyExpire() throws Exception {
        AssetCacheManager c = get(AssetCacheManager.class);
        // Hits and misses accumulate in the shared cache, so one hit on "ap-a" and one miss on
        // "ap-none" must raise each count by exactly one.
        Map<String, Long> before = c.getCacheStats();
        c.cacheAsset("ap-a", new byte[] {7}, 60000);
        // With a one-millisecond lifetime, the entry has expired after the 5 ms sleep, so reading
        // it gives null, and by the time invalidate runs it is gone and returns false.
        c.cacheAsset("ap-short", new byte[] {8}, 1);
        assertArrayEquals(new byte[] {7}, c.getCached("ap-a"));
        assertNull(c.getCached("ap-none"));
        Map<String, Long> after = c.getCacheStats();
        assertEquals(before.get("hits") + 1, after.get("hits"));
        assertEquals(before.get("misses") + 1, after.get("misses"));
        Thread.sleep(5);
        assertNull(c.getCached("ap-short"));
        c.clearExpired();
        assertFalse(c.invalidate("ap-short"));
        assertTrue(c.invalidate("ap-a"));
        assertNull(c.getCached("ap-a"));
    }

    @Test
    void checksums() {
        ChecksumGenerator g = get(ChecksumGenerator.class);
        String abc = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";
        assertEquals(abc, g.generateSha256("abc".getBytes()));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", g.generateMd5("abc".getBytes()));
        // Verification ignores hex case and rejects other data, a blank expected value and null
        // data; generateSha256 maps null to an empty string.
        assertTrue(g.verifyChecksum("abc".getBytes(), abc.toUpperCase()));
        assertFalse(g.verifyChecksum("abd".getBytes(), abc));
        assertFalse(g.verifyChecksum("abc".getBytes(), " "));
        assertFalse(g.verifyChecksum(null, abc));
        assertEquals("", g.generateSha256(null));
    }

    @Test
    void compatibilityListsEveryIssue() {
        CompatibilityAnalyzer a = get(CompatibilityAnalyzer.class);
        // The version is the only issue here, so the verdict carries just that message while
        // echoing the version and loader.
        assertEquals(new CompatibilityVerdict(false, "1.19", "fabric", List.of("unsupported MC version: 1.19")), a.analyze("ap-a", "1.19", "fabric"));
        assertTrue(a.analyze("ap-a", "1.21", "neoforge").compatible());
        // A bad version and a bad loader are both reported, in that order, and a null id and a
        // null loader each add their own message.
        assertEquals(List.of("unsupported MC version: 1.8", "unsupported loader: rift"), a.analyze("ap-a", "1.8", "rift").issues());
        assertEquals(List.of("assetId is null", "loader is null"), a.analyze(null, "1.21", null).issues());
        assertTrue(a.getCompatibleVersions("ap-a").contains("1.20.1"));
        assertEquals(List.of(), a.getIncompatibilities("ap-a"));
    }

    @Test
    void compileRecordsResults() {
        CompilationPipeline p = get(CompilationPipeline.class);
        // Before any compile the result is a map with zeroed values rather than an absent entry.
        assertEquals(Map.of("assetId", "ap-c", "success", false, "stagesCompleted", 0, "cached", false), p.getCompilationResult("ap-c"));
        assertTrue(p.compile("ap-c", new byte[] {1}));
        int stages = p.getStages().size();
        assertEquals(Map.of("assetId", "ap-c", "success", true, "stagesCompleted", stages, "cached", true), p.getCompilationResult("ap-c"));
        p.addStage("ap-sign");
        // stagesCompleted follows the current stage list, so adding a stage after compiling raises
        // it by one without recompiling; removing a stage returns true only the first time.
        assertEquals(stages + 1, p.getCompilationResult("ap-c").get("stagesCompleted"));
        assertTrue(p.removeStage("ap-sign"));
        assertFalse(p.removeStage("ap-sign"));
    }

    @Test
    void dependenciesAreDiscoveredAndKeptPerAsset() {
        DependencyDiscoverer d = get(DependencyDiscoverer.class);
        List<Dependency> deps = d.discover("dep:lib,1.0".getBytes(), "application/json");
        // Besides the dep:name,version entries parsed from the data, each content type adds
        // dependencies of its own: gson comes first for JSON, and the Java archive adds two more,
        // giving 4 below.
        assertEquals(List.of("gson 2.10.1", "lib 1.0"), deps.stream().map(x -> x.name() + " " + x.version()).toList());
        assertEquals(List.of(), d.discover(null, "application/json"));
        assertEquals(List.of(), d.getDiscoveredDependencies("ap-d"));
        // The overload that takes an asset id stores its list, and getDiscoveredDependencies
        // returns that same list.
        List<Dependency> kept = d.discover("ap-d", "dep:a,1 dep:b,2".getBytes(), "application/java-archive");
        assertEquals(4, kept.size());
        assertEquals(kept, d.getDiscoveredDependencies("ap-d"));
        assertFalse(d.hasCycles(kept));
        // The same dependency listed twice counts as a cycle; the discovered list of distinct
        // entries does not.
        assertTrue(d.hasCycles(List.of(kept.get(0), kept.get(0))));
    }

    @Test
    void formatValidationListsEveryProblem() {
        FormatValidator f = get(FormatValidator.class);
        // Both an unsupported type and empty data are listed, and null data with a blank type also
        // yields two errors.
        assertEquals(new ValidationVerdict(false, List.of("unsupported format: image/gif", "empty data"), "image/gif"), f.validate(new byte[0], "image/gif"));
        assertEquals(new ValidationVerdict(true, List.of(), "image/png"), f.validate(new byte[] {1}, "image/png"));
        assertEquals(List.of("data is null", "content type is invalid"), f.validate(null, " ").errors());
        assertTrue(f.isFormatSupported("application/zip"));
        assertFalse(f.isFormatSupported(null));
    }

    @Test
    void hotReloadTracksWatchedDirectories() {
        HotReloadEngine h = get(HotReloadEngine.class);
        h.watchDirectory("/ap/a");
        h.watchDirectory("/ap/b");
        assertTrue(h.isWatching());
        assertTrue(h.getWatchedDirectories().containsAll(List.of("/ap/a", "/ap/b")));
        long now = System.currentTimeMillis();
        // Here reloadChanged reports one reload per watched directory and stamps a reload time no
        // earlier than the time read just before.
        assertEquals(h.getWatchedDirectories().size(), h.reloadChanged());
        assertTrue(h.getLastReloadTime() >= now);
        // Unwatching returns true only for a watched directory; the last call leaves neither test
        // directory watched in the shared engine.
        assertTrue(h.unwatchDirectory("/ap/a"));
        assertFalse(h.unwatchDirectory("/ap/a"));
        h.unwatchDirectory("/ap/b");
    }
}
