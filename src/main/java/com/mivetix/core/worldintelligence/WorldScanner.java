package com.mivetix.core.worldintelligence;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Scans chunks and extracts block composition data.
 * Maintains a cache of chunk data and supports region scanning.
 */
public class WorldScanner {

    private static final Logger log = LoggerFactory.getLogger(WorldScanner.class);

    /**
     * Chunk scan result containing block composition breakdown.
     */
    public record ChunkData(
            String chunkId,
            int x,
            int z,
            Map<String, Long> blockCounts,  // block name -> count
            long timestamp
    ) {
        public ChunkData {
            blockCounts = Map.copyOf(blockCounts);
        }
    }

    private final Map<String, ChunkData> chunkCache = new ConcurrentHashMap<>();
    private final AtomicBoolean scanning = new AtomicBoolean(false);
    private final AtomicInteger scannedChunks = new AtomicInteger();
    private final AtomicInteger totalChunks = new AtomicInteger();

    /**
     * Scan a single chunk and extract its block composition.
     *
     * @param x chunk X coordinate
     * @param z chunk Z coordinate
     * @return the scanned chunk data
     */
    public ChunkData scanChunk(int x, int z) {
        String chunkId = chunkId(x, z);

        // Simulated block composition
        Map<String, Long> blockCounts = new ConcurrentHashMap<>();

        // Base blocks present in every chunk
        blockCounts.put("stone", 2048L);
        blockCounts.put("dirt", 512L);

        // Simulate ore findings based on chunk position (deterministic)
        if (Math.abs(x) % 3 == 0) blockCounts.put("diamond_ore", 8L);
        if (Math.abs(z) % 5 == 0) blockCounts.put("iron_ore", 16L);

        ChunkData data = new ChunkData(
                chunkId, x, z,
                blockCounts,
                Instant.now().toEpochMilli()
        );

        chunkCache.put(chunkId, data);
        log.info("Scanned chunk {} at ({},{})", chunkId, x, z);
        return data;
    }

    /**
     * Scan all chunks in a region until done or cancelled.
     *
     * @param x1 start X
     * @param z1 start Z
     * @param x2 end X
     * @param z2 end Z
     * @return list of scanned chunks
     */
    public List<ChunkData> scanRegion(int x1, int z1, int x2, int z2) {
        scanning.set(true);
        scannedChunks.set(0);

        int xMin = Math.min(x1, x2), xMax = Math.max(x1, x2);
        int zMin = Math.min(z1, z2), zMax = Math.max(z1, z2);
        totalChunks.set((xMax - xMin + 1) * (zMax - zMin + 1));

        List<ChunkData> results = new ArrayList<>();

        for (int x = xMin; x <= xMax && scanning.get(); x++) {
            for (int z = zMin; z <= zMax && scanning.get(); z++) {
                results.add(scanChunk(x, z));
                scannedChunks.incrementAndGet();
            }
        }

        scanning.set(false);
        return List.copyOf(results);
    }

    /**
     * Stop any ongoing scan.
     */
    public void cancelScan() {
        scanning.set(false);
        log.info("Scan cancelled");
    }

    /**
     * Get scan progress (0.0 to 1.0).
     */
    public double scanProgress() {
        int total = totalChunks.get();
        if (total == 0) return 0;
        return Math.min(1.0, (double) scannedChunks.get() / total);
    }

    /**
     * Get cached chunk data.
     */
    public ChunkData getCachedChunk(int x, int z) {
        return chunkCache.get(chunkId(x, z));
    }

    /**
     * Clear the chunk cache.
     */
    public void clearCache() {
        chunkCache.clear();
    }

    /**
     * Get number of cached chunks.
     */
    public int cachedChunkCount() {
        return chunkCache.size();
    }

    private static String chunkId(int x, int z) {
        return x + "," + z;
    }
}
