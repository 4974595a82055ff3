package com.mivetix.core.aiprogramming;

import java.util.List;

/**
 * Value object representing syntax analysis result.
 */
public record SyntaxResult(
    boolean valid,
    List<String> errors,
    List<String> warnings,
    int errorCount,
    int warningCount
) {}
