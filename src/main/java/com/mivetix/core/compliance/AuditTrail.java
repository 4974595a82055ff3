/*
 * Keeps an in-memory audit log that only grows, filing each record by entity, by actor and in one
 * list in insertion order; each query reads the index that matches it.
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

public class AuditTrail {
    private static final Logger log = LoggerFactory.getLogger(AuditTrail.class);
    private final Map<String, List<AuditRecord>> recordsByEntity;
    private final Map<String, List<AuditRecord>> recordsByActor;
    private final List<AuditRecord> allRecords;

    public AuditTrail() {
        this.recordsByEntity = new ConcurrentHashMap<>();
        this.recordsByActor = new ConcurrentHashMap<>();
        this.allRecords = new CopyOnWriteArrayList<>();
    }

    public AuditRecord record(String actor, String action, String entity, String details) {
        String id = UUID.randomUUID().toString();
        AuditRecord record = new AuditRecord(id, actor, action, entity, details, System.currentTimeMillis());
        // ConcurrentHashMap rejects null keys, so a null entity or actor throws here.
        recordsByEntity.computeIfAbsent(entity, k -> new CopyOnWriteArrayList<>()).add(record);
        recordsByActor.computeIfAbsent(actor, k -> new CopyOnWriteArrayList<>()).add(record);
        allRecords.add(record);
        log.info("Audit record: {} {} {} {}", actor, action, entity, details);
        return record;
    }

    public List<AuditRecord> getRecords(String entityId) {
        // Returns the live per-entity list, or an immutable empty list for an unknown entity.
        return recordsByEntity.getOrDefault(entityId, List.of());
    }

    public List<AuditRecord> getRecordsByActor(String actor) {
        return recordsByActor.getOrDefault(actor, List.of());
    }

    public List<AuditRecord> getRecentRecords(int limit) {
        int size = allRecords.size();
        int from = Math.max(0, size - limit);
        // Returns a view of the last limit records, e.g. 5 records with limit 3 gives indexes 2 to
        // 4; limit 0 gives an empty list, and a negative limit makes from exceed size, which
        // throws.
        return allRecords.subList(from, size);
    }

    public List<AuditRecord> getRecordsByDateRange(long from, long to) {
        ArrayList<AuditRecord> result = new ArrayList<>();
        for (AuditRecord record : allRecords) {
            // Both bounds are inclusive, and results keep insertion order.
            if (record.timestamp() >= from && record.timestamp() <= to) {
                result.add(record);
            }
        }
        return result;
    }

    public int recordCount() {
        return allRecords.size();
    }
}
