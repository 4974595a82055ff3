/*
 * Keeps a per-address bounce count and a list of bounce times, and passes every bounce on to the
 * shared diagnostics so platform-wide totals include it. An address counts as bounced from its
 * first recorded bounce until clearBounce removes both of its entries.
 */
package com.mivetix.core.email;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Handles email bounce tracking.
 */
public class BounceHandler {

    private final ConcurrentHashMap<String, AtomicLong> bounceCounts = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, java.util.List<String>> bouncedEmails = new ConcurrentHashMap<>();
    private final EmailDiagnostics diagnostics;

    public BounceHandler(EmailDiagnostics diagnostics) {
        this.diagnostics = diagnostics;
    }

    public void recordBounce(String email) {
        diagnostics.recordBounce();
        // Both maps are keyed by the same address and filled together, so bounce count and time
        // list stay the same length; the time is stored as a millisecond string.
        bounceCounts.computeIfAbsent(email, k -> new AtomicLong(0)).incrementAndGet();
        bouncedEmails.computeIfAbsent(email, k -> new java.util.ArrayList<>())
            .add(String.valueOf(System.currentTimeMillis()));
    }

    public boolean isBounced(String email) {
        return bounceCounts.containsKey(email) && bounceCounts.get(email).get() > 0;
    }

    public long getBounceCount(String email) {
        // An unknown address yields 0 from a throwaway counter, which is not stored in the map.
        return bounceCounts.getOrDefault(email, new AtomicLong(0)).get();
    }

    public java.util.List<String> getBouncedEmails() {
        return new java.util.ArrayList<>(bouncedEmails.keySet());
    }

    /**
     * The global bounce total in diagnostics is not reduced, so a cleared address still counts
     * toward platform bounce rates.
     */
    public void clearBounce(String email) {
        bounceCounts.remove(email);
        bouncedEmails.remove(email);
    }
}
