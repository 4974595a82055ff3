/*
 * Immutable experiment record; changes are made by building a replacement record.
 */
package com.mivetix.core.experimentallab;

import java.time.Instant;

public record Experiment(
    String experimentId,
    String name,
    String owner,
    String description,
    String status,
    int rolloutPercentage,
    Instant createdAt
) {}
