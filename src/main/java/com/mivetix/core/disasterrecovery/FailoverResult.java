/*
 * Outcome of one regional failover, with time and promoted replica.
 */
package com.mivetix.core.disasterrecovery;

public record FailoverResult(
    String region,
    boolean success,
    long failoverTime,
    String promotedReplica,
    String message
) {}
