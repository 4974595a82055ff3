package com.mivetix.core.worldintelligence;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;

/**
 * Facade coordinating all world intelligence subsystems:
 * scanner, structure detector, biome analyzer, resource analyzer,
 * knowledge index, and diagnostics.
 */
public class WorldIntelligenceManager {

    private static final Logger log = LoggerFactory.getLogger(WorldIntelligenceManager.class);

    private final WorldScanner scanner = new WorldScanner();
    private final StructureDetector structureDetector = new StructureDetector();
    private final BiomeAnalyzer biomeAnalyzer = new BiomeAnalyzer();
    private final ResourceAnalyzer resourceAnalyzer = new ResourceAnalyzer();
    private final KnowledgeIndex knowledgeIndex = new KnowledgeIndex();
    private final WorldDiagnostics diagnostics = new WorldDiagnostics();

    /** Get the world scanner. */
    public WorldScanner scanner() { return scanner; }

    /** Get the structure detector. */
    public StructureDetector structureDetector() { return structureDetector; }

    /** Get the biome analyzer. */
    public BiomeAnalyzer biomeAnalyzer() { return biomeAnalyzer; }

    /** Get the resource analyzer. */
    public ResourceAnalyzer resourceAnalyzer() { return resourceAnalyzer; }

    /** Get the knowledge index. */
    public KnowledgeIndex knowledgeIndex() { return knowledgeIndex; }

    /** Get the diagnostics system. */
    public WorldDiagnostics diagnostics() { return diagnostics; }

    /**
     * Perform a comprehensive analysis of a chunk.
     */
    public WorldScanner.ChunkData analyzeChunk(int x, int z) {
        diagnostics.recordScan();
        WorldScanner.ChunkData chunk = scanner.scanChunk(x, z);

        // Analyze biome
        biomeAnalyzer.analyze(x, z);

        // Analyze resources
        resourceAnalyzer.analyzeResourceDensity(x, z);

        log.info("Full analysis complete for chunk ({},{})", x, z);
        return chunk;
    }

    /**
     * Scan a region and record each scanned chunk in diagnostics.
     */
    public List<WorldScanner.ChunkData> analyzeRegion(int x1, int z1, int x2, int z2) {
        List<WorldScanner.ChunkData> chunks = scanner.scanRegion(x1, z1, x2, z2);
        chunks.forEach(c -> diagnostics.recordScan());
        return chunks;
    }

    /**
     * Detect structures of a given type at a chunk position.
     */
    public List<StructureDetector.Structure> detectStructures(String type, int chunkX, int chunkZ) {
        List<StructureDetector.Structure> found = structureDetector.detect(type, chunkX, chunkZ);
        found.forEach(s -> diagnostics.recordStructureFound(s.type()));
        return found;
    }

    /**
     * Detect all nearby structures.
     */
    public List<StructureDetector.Structure> detectStructuresNearby(int x, int z, int radius) {
        List<StructureDetector.Structure> found = structureDetector.detectNearby(x, z, radius);
        found.forEach(s -> diagnostics.recordStructureFound(s.type()));
        return found;
    }

    /**
     * Register a custom structure detector.
     */
    public void registerStructureDetector(String type, StructureDetector.Scanner detector) {
        structureDetector.registerDetector(type, detector);
    }

    /**
     * Get a diagnostic report.
     */
    public WorldDiagnostics.DiagnosticReport getDiagnosticReport() {
        return diagnostics.generateReport();
    }
}
