/*
 * Outcome for one node in EdgeReplicator.replicateToAll, with duration in milliseconds.
 */
package com.mivetix.core.cdn;

public record ReplicationResult(
    String assetId,
    String edgeNode,
    boolean success,
    long durationMs
) {}
