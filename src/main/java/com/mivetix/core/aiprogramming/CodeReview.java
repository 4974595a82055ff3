package com.mivetix.core.aiprogramming;

import java.util.List;

/**
 * Value object representing code review findings.
 */
public record CodeReview(
    String language,
    List<String> styleIssues,
    List<String> bestPracticeIssues,
    List<String> performanceIssues,
    List<SecurityFinding> securityIssues,
    double overallScore,
    String summary,
    long reviewedAt
) {}
