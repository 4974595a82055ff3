/*
 * Maps easing names to functions from normalised time to eased value. The map is filled once in a
 * static initializer and only read after that. evaluateEasing clamps the time to 0..1, looks up
 * the name and falls back to linear for unknown names. calculateInterpolation uses it to blend
 * between two values.
 */
package com.mivetix.core.animation;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.DoubleUnaryOperator;

public class EasingFunctions {

    private static final Logger log = LoggerFactory.getLogger(EasingFunctions.class);

    private static final Map<String, DoubleUnaryOperator> EASINGS = new ConcurrentHashMap<>();

    static {
        EASINGS.put("linear", t -> t);
        EASINGS.put("ease_in_quad", t -> t * t);
        EASINGS.put("ease_out_quad", t -> t * (2 - t));
        // Two quadratics meeting at t = 0.5; at t = 0.75 the second gives -1 + 2.5 * 0.75 = 0.875.
        EASINGS.put("ease_in_out_quad", t -> t < 0.5 ? 2 * t * t : -1 + (4 - 2 * t) * t);
        EASINGS.put("ease_in_cubic", t -> t * t * t);
        EASINGS.put("ease_out_cubic", t -> (t - 1) * (t - 1) * (t - 1) + 1);
        EASINGS.put("ease_in_out_cubic", t -> t < 0.5 ? 4 * t * t * t : (t - 1) * (2 * t - 2) * (2 * t - 2) + 1);
        EASINGS.put("ease_in_sine", t -> 1 - Math.cos(t * Math.PI / 2));
        EASINGS.put("ease_out_sine", t -> Math.sin(t * Math.PI / 2));
        EASINGS.put("ease_in_out_sine", t -> -(Math.cos(Math.PI * t) - 1) / 2);
        // Four parabola pieces with shrinking rebounds; at t = 1 the last piece gives 7.5625 *
        // (1/22)^2 + 0.984375 = 1.
        EASINGS.put("bounce", t -> {
            if (t < 1 / 2.75) {
                return 7.5625 * t * t;
            } else if (t < 2 / 2.75) {
                t -= 1.5 / 2.75;
                return 7.5625 * t * t + 0.75;
            } else if (t < 2.5 / 2.75) {
                t -= 2.25 / 2.75;
                return 7.5625 * t * t + 0.9375;
            } else {
                t -= 2.625 / 2.75;
                return 7.5625 * t * t + 0.984375;
            }
        });
    }

    /**
     * Evaluate easing function.
     *
     * @param type   Easing type name
     * @param t      Time (0.0 to 1.0)
     * @return       Eased value
     */
    public static double evaluateEasing(String type, double t) {
        // Clamp t to [0, 1]
        t = Math.max(0.0, Math.min(1.0, t));

        // A null type makes ConcurrentHashMap.get throw NullPointerException instead of taking the
        // linear fallback.
        DoubleUnaryOperator easing = EASINGS.get(type);
        if (easing == null) {
            log.warn("Unknown easing type '{}', using linear", type);
            return t;
        }

        return easing.applyAsDouble(t);
    }

    /**
     * Get available easing types.
     */
    public static List<String> getAvailableEasings() {
        // A ConcurrentHashMap has no defined key order, so the order of names may vary between
        // calls.
        return List.copyOf(EASINGS.keySet());
    }

    /**
     * Interpolate between two values using easing.
     */
    public static double calculateInterpolation(double from, double to, double t, String easingType) {
        double eased = evaluateEasing(easingType, t);
        // From 10 to 20 at t = 0.5 with ease_in_quad, eased is 0.25 and the result is 12.5.
        return from + (to - from) * eased;
    }
}
