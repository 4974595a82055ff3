/*
 * Exercises the asset manager's indexing, lookup and byte cache, and the loader beneath it,
 * against files written to JUnit temporary directories. Scanning a directory or adding a search
 * path records a descriptor for each file, keyed by its path relative to that root, with a type,
 * size and raw SHA-256 checksum. load then returns bytes and caches them until they are
 * invalidated, cleared or refused by the cache settings. The manager is shared across tests, so
 * counts are compared against a value read first.
 */
package com.mivetix.core.asset;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AssetManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static AssetManager manager() { return Hero.services().resolve(AssetManager.class); }

    @Test
    void scanIndexesEveryFileByRelativePath(@TempDir Path dir) throws Exception {
        AssetManager m = manager();
        Files.createDirectories(dir.resolve("as-tex"));
        Files.write(dir.resolve("as-tex/a.png"), new byte[] {1, 2, 3});
        Files.writeString(dir.resolve("as-conf.json"), "{}");
        // Earlier tests may already have indexed assets in the shared manager; two files are
        // written here, one of them nested, so the count must grow by exactly two.
        int before = m.assetCount();
        m.scan(dir);
        assertEquals(before + 2, m.assetCount());
        AssetDescriptor png = m.getDescriptor("as-tex/a.png").orElseThrow();
        assertEquals(AssetType.TEXTURE, png.type());
        assertEquals(3, png.size());
        // The checksum is the raw digest bytes, not a hex string.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(new byte[] {1, 2, 3}), png.checksum());
        assertTrue(m.getDescriptors(AssetType.CONFIG).stream().anyMatch(d -> d.id().equals("as-conf.json")));
        assertTrue(m.getAllDescriptors().contains(png));
        // Scanning a single file rather than a directory adds no new entry.
        m.scan(dir.resolve("as-conf.json"));
        assertEquals(before + 2, m.assetCount());
    }

    @Test
    void searchPathsAreIndexedToo(@TempDir Path dir) throws Exception {
        AssetManager m = manager();
        Files.writeString(dir.resolve("as-search.lang"), "hello=Hello");
        m.addSearchPath(dir);
        assertEquals(AssetType.LANGUAGE, m.getDescriptor("as-search.lang").orElseThrow().type());
        assertEquals("hello=Hello", m.loadText("as-search.lang"));
        assertTrue(m.getDescriptor("as-missing.lang").isEmpty());
    }

    @Test
    void loadCachesAndCacheCanBeControlled(@TempDir Path dir) throws Exception {
        AssetManager m = manager();
        Files.writeString(dir.resolve("as-load.txt"), "v1");
        m.scan(dir);
        byte[] first = m.load("as-load.txt");
        assertEquals("v1", new String(first));
        Files.writeString(dir.resolve("as-load.txt"), "v2");
        // The same array comes back, not a fresh read, even though the file now holds "v2"; only
        // invalidateCache lets the next load see the change.
        assertSame(first, m.load("as-load.txt"));
        m.invalidateCache("as-load.txt");
        assertEquals("v2", new String(m.load("as-load.txt")));
        // An unknown id yields an empty array or empty text, not null and not an exception.
        assertEquals(0, m.load("as-unknown").length);
        assertEquals("", m.loadText("as-unknown"));
        m.setCachingEnabled(false);
        // Disabling caching empties the cache and keeps later loads from filling it.
        assertEquals(0, m.cachedCount());
        m.load("as-load.txt");
        assertEquals(0, m.cachedCount());
        m.setCachingEnabled(true);
        // A maximum size of 0 stores nothing, while 500 is enough for this two-byte file, so one
        // entry is cached.
        m.setMaxCacheSize(0);
        m.load("as-load.txt");
        assertEquals(0, m.cachedCount());
        m.setMaxCacheSize(500);
        m.load("as-load.txt");
        assertEquals(1, m.cachedCount());
        m.clearCache();
        assertEquals(0, m.cachedCount());
    }

    @Test
    void loaderReadsFilesAndReportsFailures(@TempDir Path dir) throws Exception {
        AssetLoader l = Hero.services().resolve(AssetLoader.class);
        Path file = Files.writeString(dir.resolve("as-raw.txt"), "raw");
        assertEquals("raw", l.loadText(file));
        assertEquals(3, l.fileSize(file));
        try (InputStream in = l.loadStream(file)) {
            assertEquals("raw", new String(in.readAllBytes()));
        }
        Path missing = dir.resolve("none");
        // For a missing file the loader degrades instead of throwing: empty bytes, empty text and
        // an empty checksum, a size of -1, and a stream that is at end of data at once.
        assertEquals(0, l.load(missing).length);
        assertEquals("", l.loadText(missing));
        assertEquals(0, l.computeChecksum(missing).length);
        assertEquals(-1, l.fileSize(missing));
        try (InputStream in = l.loadStream(missing)) {
            assertFalse(in.read() >= 0);
        }
    }
}
