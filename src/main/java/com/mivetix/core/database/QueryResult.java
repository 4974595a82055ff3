package com.mivetix.core.database;

import java.util.List;
import java.util.Map;

/**
 * Result of a query execution.
 */
public record QueryResult(
    boolean success,
    List<Map<String, Object>> rows,
    long durationMs,
    int rowCount
) {}
