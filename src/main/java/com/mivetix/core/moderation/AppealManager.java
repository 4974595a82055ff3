/*
 * Keeps appeals in memory, keyed by a random id. submitAppeal creates a PENDING appeal.
 * reviewAppeal replaces it with a reviewed copy and keeps any review notes in a separate map.
 * Appeals are never removed, so appealCount includes both reviewed and pending appeals.
 */
package com.mivetix.core.moderation;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AppealManager {
    private static final Logger log = LoggerFactory.getLogger(AppealManager.class);
    private final Map<String, Appeal> appeals = new ConcurrentHashMap<>();
    private final Map<String, String> reviewNotes = new ConcurrentHashMap<>();

    public Appeal submitAppeal(String caseId, String userId, String reason) {
        // Starts with status PENDING and an empty decision.
        var appeal = new Appeal(UUID.randomUUID().toString(), caseId, userId, reason, "PENDING", "", System.currentTimeMillis());
        appeals.put(appeal.id(), appeal);
        log.info("Appeal {} submitted for case {}", appeal.id(), caseId);
        return appeal;
    }

    public Appeal getAppeal(String appealId) {
        return appeals.get(appealId);
    }

    public boolean reviewAppeal(String appealId, String decision, String notes) {
        var existing = appeals.get(appealId);
        if (existing != null) {
            // The record is immutable, so review swaps in a new one with the same id, case, user,
            // reason and creation time; the decision string is written to both status and
            // decision.
            appeals.put(appealId, new Appeal(appealId, existing.caseId(), existing.userId(),
                    existing.reason(), decision, decision, existing.createdAt()));
            // Null notes leave any notes from an earlier review in place.
            if (notes != null) reviewNotes.put(appealId, notes);
            log.info("Appeal {} reviewed: {}", appealId, decision);
            return true;
        }
        // An unknown appeal id changes nothing and reports false.
        return false;
    }

    public List<Appeal> getAppealsByUser(String userId) {
        // Returned in map iteration order, not by creation time.
        return appeals.values().stream().filter(a -> a.userId().equals(userId)).collect(java.util.stream.Collectors.toList());
    }

    public int appealCount() {
        return appeals.size();
    }
}
