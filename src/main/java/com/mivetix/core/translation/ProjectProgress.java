/*
 * Key counts and a progress fraction, filled in for a single job or a whole project.
 */
package com.mivetix.core.translation;

public record ProjectProgress(
        String projectId,
        long totalKeys,
        long translatedKeys,
        long reviewedKeys,
        double progress
) {}
