/*
 * Records enforcement actions by random id and keeps a separate index from user id to action ids.
 * takeAction creates the action. indexUserAction must be called after it to link a user, as
 * ModerationManager does. getUserActions resolves the indexed ids back to the current records.
 * Revoked actions stay stored with status REVOKED.
 */
package com.mivetix.core.moderation;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EnforcementManager {
    private static final Logger log = LoggerFactory.getLogger(EnforcementManager.class);
    private final Map<String, EnforcementAction> actions = new ConcurrentHashMap<>();
    private final Map<String, List<String>> userActionIndex = new ConcurrentHashMap<>();

    public EnforcementAction takeAction(String caseId, String action, String reason, String duration) {
        var now = System.currentTimeMillis();
        // Every new action starts ACTIVE and is stamped with the current time.
        var ea = new EnforcementAction(UUID.randomUUID().toString(), caseId, action, reason, duration, "ACTIVE", now);
        actions.put(ea.id(), ea);
        log.info("Action {} taken on case {}: {}", ea.id(), caseId, action);
        return ea;
    }

    public void indexUserAction(String userId, String actionId) {
        // Each user's list is created on first use. Indexing the same action twice stores its id
        // twice, so getUserActions would return it twice.
        userActionIndex.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>()).add(actionId);
    }

    public List<EnforcementAction> getUserActions(String userId) {
        // A user with nothing indexed gets an empty list.
        var actionIds = userActionIndex.getOrDefault(userId, List.of());
        return actionIds.stream()
                .map(actions::get)
                .filter(java.util.Objects::nonNull)
                .collect(java.util.stream.Collectors.toList());
    }

    public List<EnforcementAction> getActions(String caseId) {
        return actions.values().stream()
                .filter(a -> a.caseId().equals(caseId))
                .collect(java.util.stream.Collectors.toList());
    }

    /**
     * Marks the action REVOKED and keeps it stored. Revoking an action that is already revoked
     * still returns true; only an unknown id returns false.
     */
    public boolean revokeAction(String actionId) {
        var existing = actions.get(actionId);
        if (existing != null) {
            actions.put(actionId, new EnforcementAction(actionId, existing.caseId(),
                    existing.action(), existing.reason(), existing.duration(),
                    "REVOKED", existing.takenAt()));
            log.info("Action {} revoked", actionId);
            return true;
        }
        return false;
    }

    public int actionCount() {
        return actions.size();
    }
}
