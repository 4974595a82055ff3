/*
 * Keeps an ordered list of stage names, starting with four defaults, and a list of asset ids that
 * compile has accepted. getCompilationResult reports on an id by looking it up in that list. Its
 * stage count is the stage list's size when asked, not when compile ran.
 */
package com.mivetix.core.assetpipeline;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Compilation pipeline for asset processing stages.
 */
public class CompilationPipeline {

    private static final Logger log = LoggerFactory.getLogger(CompilationPipeline.class);
    private final List<String> stages = new CopyOnWriteArrayList<>();
    private final List<String> cache = new CopyOnWriteArrayList<>();

    public CompilationPipeline() {
        stages.add("preprocess");
        stages.add("compile");
        stages.add("optimize");
        stages.add("package");
    }

    public void addStage(String stageName) {
        // Appends at the end, even if the name is already present.
        stages.add(stageName);
        log.info("Compilation stage added: {}", stageName);
    }

    public boolean removeStage(String stageName) {
        // Removes only the first occurrence of a repeated name.
        boolean removed = stages.remove(stageName);
        if (removed) {
            log.info("Compilation stage removed: {}", stageName);
        }
        return removed;
    }

    public boolean compile(String assetId, byte[] data) {
        log.info("Compiling asset: {} through {} stages", assetId, stages.size());
        // Every call appends, so compiling the same id twice stores it twice.
        cache.add(assetId);
        return true;
    }

    public List<String> getStages() {
        return List.copyOf(stages);
    }

    public Map<String, Object> getCompilationResult(String assetId) {
        boolean cached = cache.contains(assetId);
        // Map.of rejects null values, so a null assetId throws NullPointerException here.
        return Map.of(
                "assetId", assetId,
                "success", cached,
                "stagesCompleted", cached ? stages.size() : 0,
                "cached", cached
        );
    }

    public void clearCache() {
        cache.clear();
        log.info("Compilation cache cleared");
    }
}
