package com.mivetix.core.aiprogramming;

import java.util.List;

/**
 * Value object representing refactored code.
 */
public record RefactoredCode(
    String originalCode,
    String refactoredCode,
    List<String> changes,
    long refactoredAt
) {}
