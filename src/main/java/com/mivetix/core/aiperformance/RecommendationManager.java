/*
 * Converts bottleneck messages into fixed recommendations, one per message in input order, or a
 * single healthy-system entry when there are none.
 */
package com.mivetix.core.aiperformance;

import java.util.ArrayList;
import java.util.List;

public class RecommendationManager {
    public record Recommendation(String id, String description, String priority) {}

    public List<Recommendation> generate(OptimizationEngine.BottleneckResult bottlenecks) {
        List<Recommendation> recommendations = new ArrayList<>();
        for (String b : bottlenecks.bottlenecks()) {
            recommendations.add(createRecommendation(b));
        }
        if (bottlenecks.bottlenecks().isEmpty()) {
            recommendations.add(new Recommendation("system_healthy", "System is performing well", "info"));
        }
        return recommendations;
    }

    /**
     * Checks are case-sensitive substring tests in this order, and the first match wins. A message
     * containing both FPS and CPU gets the render-distance advice, and text matching none falls
     * back to general tuning.
     */
    private Recommendation createRecommendation(String bottleneck) {
        if (bottleneck.contains("FPS")) return new Recommendation("reduce_render_distance", "Lower render distance to 8 chunks", "high");
        if (bottleneck.contains("CPU")) return new Recommendation("limit_frame_rate", "Enable VSync or cap FPS to 60", "high");
        if (bottleneck.contains("RAM")) return new Recommendation("free_memory", "Close other applications to free RAM", "medium");
        if (bottleneck.contains("frametime")) return new Recommendation("disable_shaders", "Disable shaders to reduce frametime", "high");
        return new Recommendation("general_tuning", "Run benchmark for detailed analysis", "low");
    }
}
