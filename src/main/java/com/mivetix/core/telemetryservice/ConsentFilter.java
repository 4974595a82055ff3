/*
 * Tracks a consent flag per identifier, uses it to decide whether an event may be collected, and
 * produces short one-way hashes of user IDs. setConsent and hasConsent key the map by user ID,
 * while isAllowed looks up the event's session ID in that same map.
 */
package com.mivetix.core.telemetryservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Filters telemetry events based on user consent.
 */
public class ConsentFilter {

    private static final Logger log = LoggerFactory.getLogger(ConsentFilter.class);

    private final ConcurrentMap<String, Boolean> consentMap = new ConcurrentHashMap<>();
    private final AtomicInteger consentCount = new AtomicInteger();

    /** Check if the event's session has consented to telemetry collection. */
    public boolean isAllowed(TelemetryEvent event) {
        if (event == null) { return false; }
        if (event.sessionId() == null) { return false; }
        var granted = consentMap.get(event.sessionId());
        // Only an explicit true entry allows the event, and a missing entry counts as no consent.
        return granted != null && granted;
    }

    /** Set consent for a user. */
    public void setConsent(String userId, boolean granted) {
        consentMap.put(userId, granted);
        // Counts every call, so setting consent twice for the same user adds 2.
        consentCount.incrementAndGet();
        log.debug("Consent for user '{}' set to {}", userId, granted);
    }

    /** Check if user has given consent. */
    public boolean hasConsent(String userId) {
        return consentMap.getOrDefault(userId, false);
    }

    /** Anonymize a user ID (one-way hash). */
    public String anonymizeUserId(String userId) {
        // Every null or empty ID maps to the same "anonymous" value instead of to a hash.
        if (userId == null || userId.isEmpty()) { return "anonymous"; }
        try {
            var md = MessageDigest.getInstance("SHA-256");
            var hash = md.digest(userId.getBytes());
            var hex = HexFormat.of().formatHex(hash);
            // The SHA-256 digest is 32 bytes, or 64 hex characters, so keeping 16 characters keeps
            // the first 8 bytes.
            return hex.substring(0, 16); // first 16 hex chars
        } catch (NoSuchAlgorithmException e) {
            log.error(e, "SHA-256 not available");
            return "anonymous";
        }
    }

    public int getConsentCount() { return consentCount.get(); }
}
