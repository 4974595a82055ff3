/*
 * Tracks per-user consent flags by purpose and appends every change to a shared history log. Both
 * setConsent and revokeAll write to the log, so the history shows grants, revocations and bulk
 * revocations in call order. The map holds only the latest state.
 */
package com.mivetix.core.privacy;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConsentManager {

    private static final Logger log = LoggerFactory.getLogger(ConsentManager.class);
    /**
     * Maps userId to purpose to granted; a missing user or missing purpose counts as not granted.
     */
    private final Map<String, Map<String, Boolean>> consents = new ConcurrentHashMap<>();
    /**
     * As a copy-on-write list, it lets getConsentHistory iterate over a snapshot while other
     * threads append.
     */
    private final List<ConsentLog> history = new CopyOnWriteArrayList<>();

    public void setConsent(String userId, String purpose, boolean granted) {
        consents.computeIfAbsent(userId, k -> new ConcurrentHashMap<>())
            .put(purpose, granted);
        history.add(new ConsentLog(userId, purpose, granted, System.currentTimeMillis()));
        log.info("Consent {} for user {} purpose {}", granted ? "granted" : "revoked", userId, purpose);
    }

    public boolean hasConsent(String userId, String purpose) {
        Map<String, Boolean> userConsents = consents.get(userId);
        return userConsents != null && userConsents.getOrDefault(purpose, false);
    }

    public Map<String, Boolean> getAllConsents(String userId) {
        Map<String, Boolean> userConsents = consents.get(userId);
        return userConsents != null ? Map.copyOf(userConsents) : Map.of();
    }

    public void revokeAll(String userId) {
        // Removing the whole map makes later hasConsent calls return false for every purpose. Only
        // purposes that were granted get a false log entry, so purposes that were already false
        // add nothing.
        Map<String, Boolean> userConsents = consents.remove(userId);
        if (userConsents != null) {
            userConsents.forEach((purpose, granted) -> {
                if (granted) {
                    history.add(new ConsentLog(userId, purpose, false, System.currentTimeMillis()));
                }
            });
            log.info("All consents revoked for user {}", userId);
        }
    }

    public List<ConsentLog> getConsentHistory(String userId) {
        List<ConsentLog> result = new ArrayList<>();
        for (ConsentLog entry : history) {
            if (entry.userId().equals(userId)) {
                result.add(entry);
            }
        }
        return result;
    }

    public int consentingUsers(String purpose) {
        // Counts users whose flag for this purpose is true. Users who declined, never answered, or
        // were cleared by revokeAll are excluded.
        return (int) consents.values().stream()
            .filter(c -> c.getOrDefault(purpose, false))
            .count();
    }
}
