/*
 * Stores evidence bundles under random ids and keeps, for each entity, the ids of its bundles, so
 * bundles can be listed per entity, fetched singly or deleted from both indexes.
 */
package com.mivetix.core.compliance;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EvidenceCollector {
    private static final Logger log = LoggerFactory.getLogger(EvidenceCollector.class);
    private final Map<String, EvidenceBundle> bundles;
    private final Map<String, List<String>> entityBundles;

    public EvidenceCollector() {
        this.bundles = new ConcurrentHashMap<>();
        this.entityBundles = new ConcurrentHashMap<>();
    }

    public EvidenceBundle collect(String entityId, String evidenceType, Map<String, String> data) {
        String id = UUID.randomUUID().toString();
        // Map.copyOf detaches the bundle from the caller's map and throws on null keys or values.
        EvidenceBundle bundle = new EvidenceBundle(id, entityId, evidenceType, Map.copyOf(data), System.currentTimeMillis());
        bundles.put(id, bundle);
        entityBundles.computeIfAbsent(entityId, k -> new CopyOnWriteArrayList<>()).add(id);
        log.info("Evidence collected: {} for entity {}", id, entityId);
        return bundle;
    }

    public EvidenceBundle getEvidence(String bundleId) {
        return bundles.get(bundleId);
    }

    public List<EvidenceBundle> getEvidenceForEntity(String entityId) {
        List<String> ids = entityBundles.getOrDefault(entityId, List.of());
        ArrayList<EvidenceBundle> result = new ArrayList<>();
        // Each id is looked up in turn and any whose bundle is gone is skipped, so a concurrent
        // delete cannot put nulls in the result.
        for (String id : ids) {
            EvidenceBundle bundle = bundles.get(id);
            if (bundle != null) {
                result.add(bundle);
            }
        }
        return result;
    }

    public boolean deleteEvidence(String bundleId) {
        // Removing from bundles first means only one of two concurrent deletes of the same id gets
        // a bundle back and returns true.
        EvidenceBundle bundle = bundles.remove(bundleId);
        if (bundle != null) {
            List<String> ids = entityBundles.get(bundle.entityId());
            if (ids != null) {
                // The entity's list stays in the map even when this empties it.
                ids.remove(bundleId);
            }
            log.info("Evidence deleted: {}", bundleId);
            return true;
        }
        return false;
    }
}
