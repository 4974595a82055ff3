/*
 * Counts of total, passed, failed and skipped tests, plus duration.
 */
package com.mivetix.core.cicd;

public record TestResults(int total, int passed, int failed, int skipped, long durationMs) {}
