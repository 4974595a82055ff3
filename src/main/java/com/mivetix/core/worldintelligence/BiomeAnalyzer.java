/*
 * Derives a biome for a chunk purely from its coordinates, using no world data. selectBiome hashes
 * chunk coordinates to one of ten names, and analyze looks that name up in a fixed climate table.
 * classifyTerrain and riskAssessment turn block coordinates into chunks and map the biome to
 * coarse labels. The same coordinates always give the same result; analyze also records the time
 * each chunk was last analysed.
 */
package com.mivetix.core.worldintelligence;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BiomeAnalyzer {
    public record BiomeData(String biomeName, double temperature, double humidity, String precipitation) {}
    private static final Logger log = LoggerFactory.getLogger(BiomeAnalyzer.class);
    /**
     * Static and shared by every instance; it is filled once by the static block.
     */
    private static final Map<String, BiomeData> BIOME_MAP = new ConcurrentHashMap<>();
    /**
     * Maps an "x,z" chunk key to the epoch millis of its latest analyze call; repeat calls
     * overwrite it.
     */
    private final Map<String, Long> analysisCache = new ConcurrentHashMap<>();

    static {
        BIOME_MAP.put("plains", new BiomeData("plains", 0.8, 0.4, "none"));
        BIOME_MAP.put("desert", new BiomeData("desert", 2.0, 0.0, "none"));
        BIOME_MAP.put("forest", new BiomeData("forest", 0.7, 0.8, "rain"));
        BIOME_MAP.put("taiga", new BiomeData("taiga", 0.25, 0.8, "snow"));
        BIOME_MAP.put("swamp", new BiomeData("swamp", 0.8, 0.9, "rain"));
        BIOME_MAP.put("ocean", new BiomeData("ocean", 0.5, 0.5, "rain"));
        BIOME_MAP.put("jungle", new BiomeData("jungle", 0.95, 0.9, "rain"));
        BIOME_MAP.put("badlands", new BiomeData("badlands", 2.0, 0.0, "none"));
        BIOME_MAP.put("snowy_plains", new BiomeData("snowy_plains", 0.0, 0.5, "snow"));
        BIOME_MAP.put("mushroom_fields", new BiomeData("mushroom_fields", 0.9, 1.0, "rain"));
    }

    public BiomeData analyze(int chunkX, int chunkZ) {
        String key = key(chunkX, chunkZ);

        String biomeName = selectBiome(chunkX, chunkZ);
        // Every name selectBiome returns has a table entry, so the fallback record is built but
        // not returned for those names.
        BiomeData data = BIOME_MAP.getOrDefault(biomeName, new BiomeData(biomeName, 0.5, 0.5, "none"));

        analysisCache.put(key, System.currentTimeMillis());
        log.info("Analyzed biome at chunk ({},{}): {}", chunkX, chunkZ, biomeName);
        return data;
    }

    public String classifyTerrain(int x, int z) {
        // x >> 4 is floor division by 16, so block -1 falls in chunk -1 and block 17 in chunk 1.
        String biomeName = selectBiome(x >> 4, z >> 4);

        String terrain;
        switch (biomeName) {
            case "desert", "badlands" -> terrain = "desert";
            case "ocean" -> terrain = "ocean";
            case "jungle" -> terrain = "jungle";
            case "taiga", "snowy_plains" -> terrain = "snowy";
            case "swamp" -> terrain = "swamp";
            case "mushroom_fields" -> terrain = "mushroom";
            // Forest has no case of its own and lands here, labelled plains.
            default -> terrain = "plains";
        }
        return terrain;
    }

    public String riskAssessment(int x, int z) {
        String biomeName = selectBiome(x >> 4, z >> 4);

        String risk;
        switch (biomeName) {
            case "jungle", "swamp" -> risk = "dangerous";
            case "ocean" -> risk = "high";
            case "badlands" -> risk = "moderate";
            // Only jungle, swamp, ocean and badlands rate above safe; desert, taiga and the rest
            // fall here.
            default -> risk = "safe";
        }
        return risk;
    }

    private String selectBiome(int chunkX, int chunkZ) {
        // For chunk (1,2): 31 ^ 74 = 85, and floorMod(85, 10) = 5 gives ocean. floorMod keeps the
        // index in 0..9 when the hash is negative: chunk (-1,0) gives -31, which maps to 9,
        // mushroom_fields.
        int hash = (chunkX * 31) ^ (chunkZ * 37);
        int index = Math.floorMod(hash, 10);

        String biome;
        switch (index) {
            case 0 -> biome = "plains";
            case 1 -> biome = "desert";
            case 2 -> biome = "forest";
            case 3 -> biome = "taiga";
            case 4 -> biome = "swamp";
            case 5 -> biome = "ocean";
            case 6 -> biome = "jungle";
            case 7 -> biome = "badlands";
            case 8 -> biome = "snowy_plains";
            case 9 -> biome = "mushroom_fields";
            // Not reachable, since index is always 0..9.
            default -> biome = "plains";
        }
        return biome;
    }

    private static String key(int chunkX, int chunkZ) {
        // Keys look like "3,-2"; distinct coordinate pairs give distinct keys.
        return chunkX + "," + chunkZ;
    }
}
