/*
 * Produces text suggestions for a circuit from fixed thresholds on its component count, tick delay
 * and footprint. Each rule adds at most one suggestion, a final general suggestion is always
 * appended, and the count is taken from the finished list and logged.
 */
package com.mivetix.core.airedstone;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Optimizes redstone circuit designs for efficiency and performance.
 */
public class Optimizer {

    private static final Logger log = LoggerFactory.getLogger(Optimizer.class);

    public record OptimizationResult(String circuitId, List<String> suggestions, int suggestionCount) {}

    public OptimizationResult optimize(CircuitManager.Circuit circuit) {
        List<String> suggestions = new ArrayList<>();

        // Strictly more than 10, so exactly 10 components add nothing.
        if (circuit.components().size() > 10) {
            suggestions.add("Reduce component count: consider merging redundant gates");
        }
        if (circuit.tickDelay() > 20) {
            suggestions.add("High tick delay (" + circuit.tickDelay() + "): use repeaters strategically");
        }
        // Both sides must exceed 10; an 8 by 20 circuit does not trigger this.
        if (circuit.width() > 10 && circuit.height() > 10) {
            suggestions.add("Large footprint: consider a compact layout design");
        }
        // Added unconditionally, so suggestionCount is at least 1; 12 components, tick delay 25
        // and 8 by 20 give 3.
        suggestions.add("Alternative: use observer-based design for faster response");

        OptimizationResult result = new OptimizationResult(circuit.id(), suggestions, suggestions.size());
        log.info("Optimization complete for circuit {}: {} suggestions", circuit.id(), suggestions.size());
        return result;
    }
}
