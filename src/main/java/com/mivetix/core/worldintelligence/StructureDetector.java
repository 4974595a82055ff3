/*
 * Finds structures by running a Scanner function per type on chunks and records everything they
 * return, grouped by type. The three built-in scanners place villages, temples and strongholds on
 * fixed chunk grids; registerDetector adds or replaces scanners. detect runs one type on one
 * chunk, and detectNearby sweeps every registered type over a square of chunks around a block
 * position. Both feed the record that getAllFound and structureCount read, and rescanning a chunk
 * adds new entries with fresh ids.
 */
package com.mivetix.core.worldintelligence;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class StructureDetector {
    public record Structure(String id, String type, int x, int z, long foundAt) {}
    @FunctionalInterface
    public interface Scanner {
        List<Structure> scan(int chunkX, int chunkZ);
    }
    private static final Logger log = LoggerFactory.getLogger(StructureDetector.class);
    private final Map<String, Scanner> detectors = new ConcurrentHashMap<>();
    private final Map<String, List<Structure>> foundStructures = new ConcurrentHashMap<>();
    /**
     * Shared by all scanners, giving ids struct-1, struct-2 and so on across types.
     */
    private final AtomicLong idCounter = new AtomicLong();

    public StructureDetector() {
        detectors.put("village", (cx, cz) -> {
            // floorMod keeps negative chunks on the same grid. Chunk (-5,5) matches and gives a
            // village at block (-72, 88), the chunk centre; temples and strongholds sit at the
            // chunk corner.
            if (Math.floorMod(cx, 8) == 3 && Math.floorMod(cz, 8) == 5) {
                return List.of(new Structure(nextId(), "village", cx * 16 + 8, cz * 16 + 8,
                        Instant.now().toEpochMilli()));
            }
            return List.of();
        });

        detectors.put("temple", (cx, cz) -> {
            if (Math.floorMod(cx, 12) == 7 && Math.floorMod(cz, 12) == 3) {
                return List.of(new Structure(nextId(), "temple", cx * 16, cz * 16,
                        Instant.now().toEpochMilli()));
            }
            return List.of();
        });

        detectors.put("stronghold", (cx, cz) -> {
            // Java % returns 0 for any multiple of 20, negative ones too, so chunks such as (0,0)
            // or (-20,40) match.
            if (cx % 20 == 0 && cz % 20 == 0) {
                return List.of(new Structure(nextId(), "stronghold", cx * 16, cz * 16,
                        Instant.now().toEpochMilli()));
            }
            return List.of();
        });
    }

    public List<Structure> detect(String type, int chunkX, int chunkZ) {
        Scanner detector = detectors.get(type);
        if (detector == null) {
            log.warn("No detector registered for type: {}", type);
            return List.of();
        }
        List<Structure> structures = detector.scan(chunkX, chunkZ);
        // Every call appends its results, even for a chunk already scanned; an unknown type
        // records nothing.
        foundStructures.computeIfAbsent(type, k -> new ArrayList<>()).addAll(structures);
        return structures;
    }

    public List<Structure> detectNearby(int x, int z, int radius) {
        ArrayList<Structure> results = new ArrayList<>();
        // For x=100, z=-30 and radius 1, the centre chunk is (6,-2), so chunks 5..7 by -3..-1 are
        // scanned: 9 per type, 27 with the three built-ins. Radius 0 scans one chunk; a negative
        // radius scans none.
        int startChunkX = (x >> 4) - radius;
        int startChunkZ = (z >> 4) - radius;
        int endChunkX = (x >> 4) + radius;
        int endChunkZ = (z >> 4) + radius;

        for (String type : detectors.keySet()) {
            for (int cx = startChunkX; cx <= endChunkX; cx++) {
                for (int cz = startChunkZ; cz <= endChunkZ; cz++) {
                    results.addAll(detect(type, cx, cz));
                }
            }
        }
        return List.copyOf(results);
    }

    public void registerDetector(String type, Scanner detector) {
        // A type already present, including a built-in, has its scanner replaced.
        detectors.put(type, detector);
        log.info("Registered detector for type: {}", type);
    }

    public List<Structure> getAllFound() {
        // Concatenates the per-type lists in map order into a fresh list on each call.
        return foundStructures.values().stream()
                .flatMap(Collection::stream)
                .toList();
    }

    public long structureCount() {
        // Builds the full list just to count it.
        return getAllFound().size();
    }

    private String nextId() {
        return "struct-" + idCounter.incrementAndGet();
    }
}
