package com.mivetix.core.aiprogramming;

/**
 * Value object representing generated code.
 */
public record GeneratedCode(
    String prompt,
    String language,
    String code,
    String explanation,
    long generatedAt
) {}
