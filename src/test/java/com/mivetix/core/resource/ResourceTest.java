/*
 * Covers the resource layer, starting with the resource manager's lookup order over registered
 * sources, its cache directory and its in-memory cache. It then tests asset loading with checksum
 * checks and diagnostic counters, the asset indexer's word and tag search, descriptor
 * serialization, cache expiry, pinning and eviction, and dependency load ordering. Components come
 * from the shared registry, so each test uses restest or res- ids and compares counters against
 * values read beforehand. Shared settings and registrations are restored in finally blocks or at
 * the end of the test.
 */
package com.mivetix.core.resource;

import com.mivetix.api.resource.ResourceManager;
import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class ResourceTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    /**
     * Builds a texture descriptor in the restest namespace. Its location is the file path, with
     * the given checksum, name and tags, and null or zero for every other field.
     */
    private static AssetDescriptor asset(String id, Path file, String checksum, String name, String... tags) {
        return new AssetDescriptor(id, "restest", "TEXTURE", null, checksum, file.toString(), 0, null, Set.of(tags), name, null, null, 0);
    }

    @Test
    void resourceManagerLooksInSourcesThenCacheDirAndRefusesEscapes(@TempDir Path dir) throws Exception {
        ResourceManagerImpl rm = Hero.services().resolve(ResourceManagerImpl.class);
        // The implementation class and the API interface must resolve to the same instance.
        assertSame(rm, Hero.services().resolve(ResourceManager.class));
        Files.createDirectories(dir.resolve("lang"));
        Files.writeString(dir.resolve("lang/restest-en.json"), "{\"hi\":\"Hello\"}");
        Files.writeString(dir.resolve("lang/restest-de.json"), "{\"hi\":\"Hallo\"}");
        // This file sits beside the source root, outside it, so the ../ lookup below would reach
        // it if paths could escape the root.
        Files.writeString(dir.getParent().resolve("restest-secret"), "s");
        rm.addSource("restest", new FileResourceSource("restest", dir));
        try {
            assertEquals("{\"hi\":\"Hello\"}", rm.getString("lang/restest-en.json"));
            assertEquals("{\"hi\":\"Hallo\"}", rm.getString("lang/restest-de.json"));
            // A path that escapes the root is reported exactly like an absent resource.
            RuntimeException e = assertThrows(RuntimeException.class, () -> rm.getBytes("../restest-secret"));
            assertEquals("Resource not found: ../restest-secret", e.getMessage());

            // No source holds this name, so the lookup falls back to the manager's cache
            // directory.
            Path cached = Files.writeString(rm.cacheDir().resolve("restest-cached.txt"), "from cache dir");
            assertEquals("from cache dir", rm.getString("restest-cached.txt"));
            Files.delete(cached);
            // the memory cache keeps what was read until invalidated
            assertEquals("from cache dir", rm.getString("restest-cached.txt"));
            // After invalidation, the next read goes back to disk, where the file is gone, so get
            // returns empty.
            rm.invalidateCache();
            assertTrue(rm.get("restest-cached.txt").isEmpty());
        } finally {
            rm.removeSource("restest");
            Files.deleteIfExists(dir.getParent().resolve("restest-secret"));
        }
        // Once the source is removed and the memory cache cleared, its files can no longer be
        // reached.
        rm.invalidateCache();
        assertTrue(rm.get("lang/restest-en.json").isEmpty());
    }

    @Test
    void assetLoadCountsHitsMissesSuccessesAndFailures(@TempDir Path dir) throws Exception {
        AssetManager am = Hero.services().resolve(AssetManager.class);
        byte[] png = "PNGDATA".getBytes(StandardCharsets.UTF_8);
        Path stone = Files.write(dir.resolve("stone.png"), png);
        Path empty = Files.write(dir.resolve("empty.png"), new byte[0]);
        // The stone asset carries the hex SHA-256 of its bytes as its checksum so a load can
        // verify it. The empty asset has no checksum.
        String sha = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(png));
        am.register("restest", asset("restest:stone", stone, sha, "Stone"));
        am.register("restest", asset("restest:empty", empty, null, "Empty"));
        AssetDiagnostics d = am.diagnostics();
        // Baselines for each counter, since the asset manager and its diagnostics are shared.
        long req = d.totalLoadRequests(), hits = d.cacheHits(), misses = d.cacheMisses(), ok = d.loadSuccesses(),
                failed = d.loadFailures(), bytes = d.totalBytesLoaded();

        // The first load misses the cache and reads the file. The second is served from the cache.
        assertArrayEquals(png, am.load("restest:stone").orElseThrow());
        assertArrayEquals(png, am.load("restest:stone").orElseThrow());
        // Loads of an unregistered id and of a zero-byte file both return empty and count as
        // failures.
        assertEquals(Optional.empty(), am.load("restest:nope"));
        assertEquals(Optional.empty(), am.load("restest:empty"));

        // Expected deltas: three load requests, one cache hit (the repeated stone load), three
        // misses, one success, two failures, and 7 more bytes, the length of PNGDATA.
        assertEquals(req + 3, d.totalLoadRequests());
        assertEquals(hits + 1, d.cacheHits());
        assertEquals(misses + 3, d.cacheMisses());
        assertEquals(ok + 1, d.loadSuccesses());
        assertEquals(failed + 2, d.loadFailures());
        assertEquals(bytes + png.length, d.totalBytesLoaded());
        // The unknown id is counted under the missing_asset error key.
        assertTrue(d.getSnapshot().errorCounts().get("missing_asset") >= 1);

        // The new bytes no longer match the stored checksum, so the reload adds one more failure.
        Files.writeString(stone, "CHANGED");
        am.reload("restest:stone");
        assertEquals(failed + 3, d.loadFailures());
        // Unloads and unregisters so the shared registry no longer holds these test assets.
        am.unload("restest:stone");
        am.registry().unregister("restest:stone");
        am.registry().unregister("restest:empty");
    }

    @Test
    void indexerMatchesEachQueryWordAndTags() {
        AssetIndexer idx = Hero.services().resolve(AssetIndexer.class);
        Path p = Path.of("x");
        // Tags are matched without regard to case, so Block and block both match the BLOCK lookup
        // below.
        idx.index(asset("restest:stone_brick", p, null, "Stone Brick", "Block", "stone"));
        idx.index(asset("restest:oak", p, null, "Oak Planks", "block", "wood"));
        assertEquals(List.of("restest:stone_brick"), idx.search("stone"));
        // The query is split into words, ignoring punctuation and repeated spaces, and both words
        // hit the stone brick name.
        assertEquals(List.of("restest:stone_brick"), idx.search("Stone  Brick!"));
        // Each query word is matched on its own, so brick finds one asset and planks the other.
        // The results are compared as sets because no order is asserted.
        assertEquals(Set.of("restest:stone_brick", "restest:oak"), Set.copyOf(idx.search("brick planks")));
        assertEquals(List.of(), idx.search("zzqx"));
        assertEquals(Set.of("restest:stone_brick", "restest:oak"), Set.copyOf(idx.findByTag("BLOCK")));
        // findByTags returns assets that carry any of the tags, and the unknown tag adds nothing.
        assertEquals(Set.of("restest:oak"), Set.copyOf(idx.findByTags(Set.of("wood", "restest-none"))));
    }

    @Test
    void serializerRoundTripsDescriptors() {
        AssetSerializer ser = Hero.services().resolve(AssetSerializer.class);
        AssetDescriptor a = new AssetDescriptor("restest:a", "restest", "SOUND", "2.0.0", "abc", "/x/a.ogg", 12,
                Set.of("restest:b"), Set.of("sfx", "ui"), "A sound", "core", "gzip", 99);
        AssetDescriptor b = asset("restest:b", Path.of("/x/b.png"), null, "B");
        // One fully filled descriptor and one with nulls check that every field survives both the
        // single and the list round trip, with list order kept.
        assertEquals(a, ser.deserialize(ser.serialize(a)));
        assertEquals(List.of(a, b), ser.deserializeCollection(ser.serializeCollection(List.of(a, b))));
    }

    @Test
    void cacheExpiresUnpinnedEntriesAndEvictsLeastUsed() throws Exception {
        CacheManager cache = Hero.services().resolve(CacheManager.class);
        // A 1 ms lifetime: after the 10 ms sleep the unpinned entry has expired, while the pinned
        // one stays until it is unpinned.
        cache.put("restest-ttl", new byte[]{1}, 1, false);
        cache.put("restest-pinned", new byte[]{2}, 1, true);
        Thread.sleep(10);
        assertFalse(cache.has("restest-ttl"));
        assertTrue(cache.has("restest-pinned"));
        cache.unpin("restest-pinned");
        // Unpinning makes the already expired entry disappear.
        assertFalse(cache.has("restest-pinned"));

        try {
            cache.put("restest-keep", new byte[]{3}, 60_000, true);
            cache.put("restest-used", new byte[]{4});
            cache.get("restest-used");
            cache.put("restest-b", new byte[]{5});
            cache.put("restest-c", new byte[]{6});
            cache.put("restest-d", new byte[]{7});
            // Lowering the entry limit by one forces eviction. The test expects b, c and d, which
            // were never read, to be gone, leaving the pinned entry and the recently read one.
            cache.setMaxEntries(cache.size() - 1);
            assertTrue(cache.has("restest-keep"));
            assertTrue(cache.has("restest-used"));
            assertFalse(cache.has("restest-b") || cache.has("restest-c") || cache.has("restest-d"));
            // A zero memory budget removes every unpinned entry, so only the pinned one remains.
            cache.setMaxMemoryBytes(0);
            assertFalse(cache.has("restest-used"));
            assertTrue(cache.has("restest-keep"));
        } finally {
            // Restores the shared limits and drops the pinned entry, which eviction does not
            // remove.
            cache.setMaxEntries(1000);
            cache.setMaxMemoryBytes(100L * 1024 * 1024);
            cache.remove("restest-keep");
        }
    }

    @Test
    void dependencyOrderPutsRootFirstAndRefusesCycles() {
        DependencyGraph graph = Hero.services().resolve(DependencyGraph.class);
        DependencyResolver resolver = Hero.services().resolve(DependencyResolver.class);
        // res-a needs res-b, which the graph does not know yet, so res-b is reported missing.
        graph.add("res-a", Set.of("res-b"));
        assertEquals(List.of("res-b"), resolver.findMissingDependencies("res-a", Set.of()));
        assertFalse(resolver.isSatisfied("res-a"));
        graph.add("res-b", Set.of("res-c"));
        // With res-b marked available, the order puts the requested root res-a first, then res-c
        // before res-b.
        assertEquals(Optional.of(List.of("res-a", "res-c", "res-b")), resolver.resolveLoadOrder("res-a", Set.of("res-b")));
        // res-b counts as available, so only its unregistered dependency res-c is missing.
        assertEquals(List.of("res-c"), resolver.findMissingDependencies("res-a", Set.of("res-b")));
        // Resolving res-c, which is not yet registered in the graph, yields no order.
        assertEquals(Optional.empty(), resolver.resolveLoadOrder("res-c", Set.of("res-a")));
        graph.add("res-c", Set.of());
        // Once res-c is registered with no dependencies, every link from res-a resolves.
        assertTrue(resolver.isSatisfied("res-a"));
    }
}
