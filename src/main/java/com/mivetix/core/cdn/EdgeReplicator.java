/*
 * Keeps a registry of edge node names and their endpoints, seeded with three nodes, and records
 * for each asset which registered nodes it has been replicated to. replicate accepts only
 * registered nodes and lists each node once per asset. removeFromEdge takes a node off an asset's
 * list. Replication here only updates these in-memory lists. The getters return immutable copies.
 */
package com.mivetix.core.cdn;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class EdgeReplicator {

    private static final Logger log = LoggerFactory.getLogger(EdgeReplicator.class);

    private final ConcurrentHashMap<String, String> edgeNodes = new ConcurrentHashMap<>();
    /**
     * Each asset's list is an ArrayList kept in replication order, and CDNManager.switchMirror
     * removes its first element.
     */
    private final ConcurrentHashMap<String, List<String>> assetReplications = new ConcurrentHashMap<>();

    public EdgeReplicator() {
        edgeNodes.put("edge-us-east", "https://us-east.edgecache.example");
        edgeNodes.put("edge-us-west", "https://us-west.edgecache.example");
        edgeNodes.put("edge-eu-west", "https://eu-west.edgecache.example");
    }

    public boolean replicate(String assetId, String edgeNode) {
        if (assetId == null || edgeNode == null) return false;
        if (!edgeNodes.containsKey(edgeNode)) {
            log.warn("Edge node {} not found", edgeNode);
            return false;
        }
        // computeIfAbsent guarantees the list exists before the following get.
        assetReplications.computeIfAbsent(assetId, k -> new ArrayList<>());
        List<String> edges = assetReplications.get(assetId);
        // The contains check keeps each node once per asset, and a repeated call still returns
        // true.
        if (!edges.contains(edgeNode)) {
            edges.add(edgeNode);
            log.info("Replicated {} to {}", assetId, edgeNode);
        }
        return true;
    }

    public List<ReplicationResult> replicateToAll(String assetId) {
        if (assetId == null) return List.of();
        ArrayList<ReplicationResult> results = new ArrayList<>();
        // Visits registered nodes in map iteration order. Each duration is wall-clock milliseconds
        // around an in-memory update, so it is usually 0.
        for (String node : edgeNodes.keySet()) {
            long start = Instant.now().toEpochMilli();
            boolean success = replicate(assetId, node);
            long duration = Instant.now().toEpochMilli() - start;
            results.add(new ReplicationResult(assetId, node, success, duration));
        }
        return List.copyOf(results);
    }

    public List<String> getReplicatedEdges(String assetId) {
        if (assetId == null) return List.of();
        List<String> edges = assetReplications.get(assetId);
        return edges == null ? List.of() : List.copyOf(edges);
    }

    /**
     * A node counts as healthy only if it is registered; null and unknown names are unhealthy.
     */
    public boolean checkEdgeHealth(String edgeNode) {
        if (edgeNode == null || !edgeNodes.containsKey(edgeNode)) return false;
        return true;
    }

    public void removeFromEdge(String assetId, String edgeNode) {
        if (assetId == null || edgeNode == null) return;
        List<String> edges = assetReplications.get(assetId);
        if (edges != null) {
            edges.remove(edgeNode);
            log.info("Removed {} from edge {}", assetId, edgeNode);
        }
    }

    public String getEndpoint(String edgeNode) {
        // Returns null for an unregistered node.
        return edgeNodes.get(edgeNode);
    }

    public List<String> getEdgeNodes() {
        return List.copyOf(edgeNodes.keySet());
    }

    public void addEdgeNode(String nodeName, String endpoint) {
        if (nodeName == null || endpoint == null) return;
        // Registering an existing name replaces its endpoint, and assets already replicated to
        // that name keep it.
        edgeNodes.put(nodeName, endpoint);
        log.info("Added edge node {} -> {}", nodeName, endpoint);
    }
}
