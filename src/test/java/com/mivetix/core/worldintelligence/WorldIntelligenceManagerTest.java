/*
 * Checks the world intelligence manager and the analyzers it exposes: chunk and region scans with
 * caching and a scan counter, structure detection per type including registered detectors, biome
 * and risk lookups, ore and density analysis, and a text index of world summaries. Results are
 * fixed for given coordinates, so exact values are asserted. Counters are read before acting
 * because the resolved manager may already hold counts from other tests.
 */
package com.mivetix.core.worldintelligence;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WorldIntelligenceManagerTest {

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
    }

    private static WorldIntelligenceManager world() {
        return Hero.services().resolve(WorldIntelligenceManager.class);
    }

    @Test
    void chunkAndRegionScans() {
        WorldIntelligenceManager w = world();
        WorldScanner.ChunkData chunk = w.analyzeChunk(3, 5);
        assertEquals(Map.of("stone", 2048L, "dirt", 512L, "diamond_ore", 8L, "iron_ore", 16L), chunk.blockCounts());
        // A chunk without ores yields only stone and dirt, and the result for 3,5 is the very
        // instance the scanner caches.
        assertEquals(Map.of("stone", 2048L, "dirt", 512L), w.analyzeChunk(4, 6).blockCounts());
        assertSame(chunk, w.scanner().getCachedChunk(3, 5));
        // Taking the total first lets the check below see an increase of exactly the six region
        // results, with progress ending at 1.0.
        long scans = w.getDiagnosticReport().totalScans();
        assertEquals(6, w.analyzeRegion(2, 1, 0, 0).size());
        assertEquals(1.0, w.scanner().scanProgress());
        assertEquals(scans + 6, w.getDiagnosticReport().totalScans());
    }

    @Test
    void structuresAppearAtTheirGridOnBothSidesOfZero() {
        WorldIntelligenceManager w = world();
        long villages = w.getDiagnosticReport().structureCounts().getOrDefault("village", 0L);
        List<StructureDetector.Structure> near = w.detectStructures("village", 3, 5);
        // Each expected coordinate equals chunk index times 16 plus 8: 3*16+8=56, 5*16+8=88, and
        // -5*16+8=-72 on the negative side.
        assertEquals(1, near.size());
        assertEquals(56, near.get(0).x());
        assertEquals(88, near.get(0).z());
        List<StructureDetector.Structure> negative = w.detectStructures("village", -5, -3);
        assertEquals(1, negative.size());
        assertEquals(-72, negative.get(0).x());
        assertEquals(-40, negative.get(0).z());
        assertEquals(1, w.detectStructures("temple", -5, -9).size());
        assertEquals(List.of(), w.detectStructures("village", 4, 5));
        assertEquals(List.of(), w.detectStructures("wi-unknown", 3, 5));
        // Only the two village hits count; chunk 4,5 and the unknown type both return empty lists.
        assertEquals(villages + 2, w.getDiagnosticReport().structureCounts().get("village"));

        // The lambda answers only for chunk 0,0, so the nearby search around 8,8 with radius 1
        // must consult that chunk and include registered types.
        w.registerStructureDetector("wi-tower", (cx, cz) -> cx == 0 && cz == 0
                ? List.of(new StructureDetector.Structure("wi-t", "wi-tower", 0, 0, 0L)) : List.of());
        assertTrue(w.detectStructuresNearby(8, 8, 1).stream().anyMatch(s -> s.type().equals("wi-tower")));
    }

    @Test
    void biomeTerrainAndRisk() {
        BiomeAnalyzer b = world().biomeAnalyzer();
        assertEquals(new BiomeAnalyzer.BiomeData("plains", 0.8, 0.4, "none"), b.analyze(0, 0));
        assertEquals("desert", b.analyze(1, 0).biomeName());
        assertEquals("desert", b.classifyTerrain(16, 0));
        assertEquals("safe", b.riskAssessment(0, 0));
    }

    @Test
    void oresAndDensity() {
        ResourceAnalyzer r = world().resourceAnalyzer();
        assertEquals(List.of(new ResourceAnalyzer.OreDeposit("iron", 3, 10.0),
                new ResourceAnalyzer.OreDeposit("diamond", 1, 2.0),
                new ResourceAnalyzer.OreDeposit("gravel", 5, 15.0)), r.findOres(0, 0));
        Map<String, Double> density = r.analyzeResourceDensity(0, 0);
        assertTrue(density.containsKey("diamond_ore"));
        assertEquals(density, r.getCachedDensity(0, 0));
        // Coordinates whose density was never analyzed give an empty map, not null.
        assertEquals(Map.of(), r.getCachedDensity(1001, 1001));
    }

    @Test
    void knowledgeIndexSearchesSummaries() {
        KnowledgeIndex k = world().knowledgeIndex();
        assertTrue(k.indexSummary("wi-w1", "big mesa"));
        assertTrue(k.indexSummary("wi-w2", "deep ocean"));
        // A blank summary is refused, so getSummary later returns an empty string for that id, and
        // search matches regardless of case.
        assertFalse(k.indexSummary("wi-w3", " "));
        assertEquals(List.of("wi-w1"), k.search("MESA"));
        assertEquals("", k.getSummary("wi-w3"));
        k.addDiscovery("wi-w1", "ancient city");
        assertEquals(List.of("ancient city"), k.getDiscoveries("wi-w1"));
    }
}
