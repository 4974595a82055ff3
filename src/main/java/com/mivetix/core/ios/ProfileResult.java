/*
 * Timing result for one scope: duration in milliseconds, metric name and details.
 */
package com.mivetix.core.ios;

import java.util.Map;

public record ProfileResult(String scope, long durationMs, String metric, Map<String, Double> details) {}
