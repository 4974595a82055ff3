package com.mivetix.core.aiprogramming;

import java.util.List;

/**
 * Value object representing code analysis results.
 */
public record CodeAnalysis(
    String language,
    SyntaxResult syntax,
    List<String> styleIssues,
    ComplexityReport complexity,
    List<String> dependencies,
    List<SecurityFinding> securityIssues,
    double overallScore,
    long analyzedAt
) {}
