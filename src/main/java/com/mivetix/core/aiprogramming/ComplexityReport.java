package com.mivetix.core.aiprogramming;

/**
 * Value object representing code complexity metrics.
 */
public record ComplexityReport(
    int cyclomaticComplexity,
    int cognitiveComplexity,
    int linesOfCode,
    int methodCount,
    int classCount,
    int depthOfInheritance,
    String overallRating
) {}
