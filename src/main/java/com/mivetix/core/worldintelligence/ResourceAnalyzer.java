/*
 * Produces coordinate-derived estimates for a chunk using modular arithmetic rather than world
 * data: density fractions per material, mob spawn chances, and a list of ore deposits.
 * analyzeResourceDensity stores its full result per chunk key, and getCachedDensity reads it back
 * later; spawnAnalysis and findOres keep nothing. spawnAnalysis takes block coordinates and shifts
 * them to chunks, while the other methods take chunk coordinates directly.
 */
package com.mivetix.core.worldintelligence;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ResourceAnalyzer {
    private static final Logger log = LoggerFactory.getLogger(ResourceAnalyzer.class);

    public record OreDeposit(String oreType, int veinCount, double estimatedQuantity) {}
    public record SpawnData(double hostileChance, double passiveChance, double ambientChance) {}

    private final Map<String, Map<String, Double>> densityCache = new ConcurrentHashMap<>();

    public Map<String, Double> analyzeResourceDensity(int chunkX, int chunkZ) {
        String key = key(chunkX, chunkZ);

        ConcurrentHashMap<String, Double> densities = new ConcurrentHashMap<>();
        // For chunk (3,-2): stone 0.66, dirt 0.17, coal 0.085 (|1| % 7 = 1), iron 0.071 (|7| % 9 =
        // 7), gold 0.02 (|25| % 5 = 0); neither rare ore applies.
        densities.put("stone", 0.6 + (Math.abs(chunkX) % 10) * 0.02);
        densities.put("dirt", 0.15 + (Math.abs(chunkZ) % 10) * 0.01);
        densities.put("coal_ore", 0.08 + (Math.abs(chunkX + chunkZ) % 7) * 0.005);
        densities.put("iron_ore", 0.05 + (Math.abs(chunkX * 3 + chunkZ) % 9) * 0.003);
        densities.put("gold_ore", 0.02 + (Math.abs(chunkX * 7 - chunkZ * 2) % 5) * 0.002);
        // Diamond needs both absolute coordinates to be multiples of 4, including 0. Emerald needs
        // both to be 3 mod 6, which is always odd, so no chunk gets both.
        if (Math.abs(chunkX) % 4 == 0 && Math.abs(chunkZ) % 4 == 0) {
            densities.put("diamond_ore", 0.003 + (Math.abs(chunkX) % 3) * 0.001);
        }
        if (Math.abs(chunkX) % 6 == 3 && Math.abs(chunkZ) % 6 == 3) {
            densities.put("emerald_ore", 0.001);
        }

        // The cache keeps the full map, and re-analysis overwrites it. Callers get an immutable
        // copy, so they can't change the cached one.
        densityCache.put(key, densities);
        log.info("Analyzed resource density at chunk ({},{})", chunkX, chunkZ);
        return Map.copyOf(densities);
    }

    public SpawnData spawnAnalysis(int x, int z) {
        int chunkX = x >> 4;
        int chunkZ = z >> 4;

        // For block (20,40), i.e. chunk (1,2): hostile 0.1+33*0.005=0.265, passive
        // 0.3+13*0.008=0.404, ambient 0.05+5*0.003=0.065. Maxima are 0.595, 0.692 and 0.167.
        double hostile = 0.1 + (Math.abs(chunkX * 7 + chunkZ * 13) % 100) * 0.005;
        double passive = 0.3 + (Math.abs(chunkX * 3 + chunkZ * 5) % 50) * 0.008;
        double ambient = 0.05 + (Math.abs(chunkX * 11 + chunkZ * 17) % 40) * 0.003;

        return new SpawnData(Math.min(1.0, hostile), Math.min(1.0, passive), Math.min(1.0, ambient));
    }

    public List<OreDeposit> findOres(int chunkX, int chunkZ) {
        ArrayList<OreDeposit> ores = new ArrayList<>();

        // baseAmount is 0..19; coal needs more than 5, so 13 gives 6 veins (integer division) and
        // quantity 52.0.
        int baseAmount = Math.abs(chunkX * 31 + chunkZ * 17) % 20;
        if (baseAmount > 5) {
            ores.add(new OreDeposit("coal", baseAmount / 2, baseAmount * 4.0));
        }
        // Iron appears whenever |chunkX| is a multiple of 3, including 0.
        if (Math.abs(chunkX) % 3 == 0) {
            ores.add(new OreDeposit("iron", 3 + Math.abs(chunkX + chunkZ) % 5, 10.0 + (Math.abs(chunkZ) % 10) * 2.0));
        }
        if (Math.abs(chunkX) % 4 == 0 && Math.abs(chunkZ) % 4 == 0) {
            ores.add(new OreDeposit("diamond", 1 + Math.abs(chunkX) % 3, 2.0 + (Math.abs(chunkZ) % 4) * 1.5));
        }
        if (Math.abs(chunkX) % 7 == 3 && Math.abs(chunkZ) % 7 == 5) {
            ores.add(new OreDeposit("emerald", 1, 1.5));
        }
        // Gravel is always added, so the returned list is never empty.
        ores.add(new OreDeposit("gravel", 5 + Math.abs(chunkX + chunkZ) % 10, 15.0 + (Math.abs(chunkX) % 20) * 3.0));

        log.info("Found {} ore deposits at chunk ({},{})", ores.size(), chunkX, chunkZ);
        return List.copyOf(ores);
    }

    public Map<String, Double> getCachedDensity(int chunkX, int chunkZ) {
        Map<String, Double> densities = densityCache.get(key(chunkX, chunkZ));
        // A chunk never passed to analyzeResourceDensity gives an empty map.
        return densities != null ? Map.copyOf(densities) : Map.of();
    }

    private static String key(int chunkX, int chunkZ) {
        return chunkX + "," + chunkZ;
    }
}
