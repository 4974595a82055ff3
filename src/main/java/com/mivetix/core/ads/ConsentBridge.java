/*
 * Tracks each user's current ad consent, an append-only history of consent calls per user, and a
 * running count of users currently granting consent. The count is adjusted from the previous value
 * the map returns, so repeating a call does not count twice.
 */
package com.mivetix.core.ads;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ConsentBridge {

    public record ConsentEntry(String userId, boolean granted, long timestamp) {}

    private final ConcurrentMap<String, Boolean> consents = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, List<ConsentEntry>> consentLogs = new ConcurrentHashMap<>();
    private final AtomicInteger consentingCount = new AtomicInteger();

    public void setConsent(String userId, boolean granted) {
        if (userId == null) return;
        // From absent or false to true adds one, from true to false subtracts one; repeating the
        // same value, or false for an unknown user, leaves the count alone.
        Boolean previous = consents.put(userId, granted);
        if (previous == null || previous != granted) {
            if (granted) consentingCount.incrementAndGet();
            else if (previous != null && previous) consentingCount.decrementAndGet();
        }
        // Every call is logged, including ones that change nothing.
        consentLogs.computeIfAbsent(userId, k -> new ArrayList<>())
                .add(new ConsentEntry(userId, granted, System.currentTimeMillis()));
    }

    public boolean hasConsent(String userId) {
        // Users never seen, or revoked, read as not consenting.
        return userId != null && consents.getOrDefault(userId, false);
    }

    public void revokeConsent(String userId) {
        if (userId == null) return;
        // Removing the entry also reads as no consent; the count drops only if consent had been
        // granted.
        Boolean previous = consents.remove(userId);
        if (previous != null && previous) {
            consentingCount.decrementAndGet();
        }
        consentLogs.computeIfAbsent(userId, k -> new ArrayList<>())
                .add(new ConsentEntry(userId, false, System.currentTimeMillis()));
    }

    public List<ConsentEntry> getConsentLog(String userId) {
        List<ConsentEntry> log = consentLogs.get(userId);
        return log == null ? List.of() : List.copyOf(log);
    }

    public int consentingUsers() {
        return consentingCount.get();
    }
}
