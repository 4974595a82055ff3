package com.mivetix.core.aiprogramming;

import java.util.List;

/**
 * Value object representing code explanation.
 */
public record CodeExplanation(
    String language,
    String summary,
    List<String> keyConcepts,
    List<String> lineByLine,
    String suggestedResources
) {}
