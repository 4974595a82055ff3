/*
 * Records user verifications in memory. Each successful verify call stores a VerificationStatus as
 * the user's current status, replacing any earlier one, and appends it to a per-user history.
 * revokeVerification removes only the current status, so getVerificationLevel and isVerified reset
 * while the history keeps every past entry.
 */
package com.mivetix.core.trust;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class VerificationManager {
    private static final Logger log = LoggerFactory.getLogger(VerificationManager.class);

    public record VerificationStatus(String userId, String level, boolean verified,
                                     long verifiedAt, String documentId) {}

    /**
     * Holds one current status per user, and a later verification of any kind overwrites it:
     * verifying as creator after identity reports "creator".
     */
    private final ConcurrentHashMap<String, VerificationStatus> verifications = new ConcurrentHashMap<>();
    /**
     * CopyOnWriteArrayList lets getVerificationHistory copy a user's list while other threads
     * append to it.
     */
    private final ConcurrentHashMap<String, List<VerificationStatus>> history = new ConcurrentHashMap<>();

    public boolean verifyEmail(String userId, String code) {
        if (userId == null || code == null) {
            return false;
        }
        // Only the exact code "verify" succeeds; any other code returns false and changes nothing.
        if (!"verify".equals(code)) {
            return false;
        }
        VerificationStatus status = new VerificationStatus(userId, "email", true,
                System.currentTimeMillis(), null);
        verifications.put(userId, status);
        history.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>()).add(status);
        log.debug("Email verified for user: {}", userId);
        return true;
    }

    public VerificationStatus verifyIdentity(String userId, String documentId) {
        if (userId == null || documentId == null) {
            // Failure comes back as a status with verified false, a null level and a time of 0,
            // not as null, so callers can call verified() on the result directly.
            return new VerificationStatus(userId, null, false, 0, documentId);
        }
        VerificationStatus status = new VerificationStatus(userId, "identity", true,
                System.currentTimeMillis(), documentId);
        verifications.put(userId, status);
        history.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>()).add(status);
        log.debug("Identity verified for user: {} with document: {}", userId, documentId);
        return status;
    }

    public boolean verifyCreator(String userId) {
        if (userId == null) {
            return false;
        }
        VerificationStatus status = new VerificationStatus(userId, "creator", true,
                System.currentTimeMillis(), null);
        verifications.put(userId, status);
        history.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>()).add(status);
        log.debug("Creator verified for user: {}", userId);
        return true;
    }

    public String getVerificationLevel(String userId) {
        if (userId == null) {
            return "none";
        }
        VerificationStatus status = verifications.get(userId);
        if (status == null) {
            return "none";
        }
        // This is the level of the most recent verification, not the highest one reached.
        return status.level();
    }

    public boolean revokeVerification(String userId) {
        if (userId == null) {
            return false;
        }
        // remove returns the previous value, so one call both clears the status and tells whether
        // one existed.
        VerificationStatus existing = verifications.remove(userId);
        if (existing != null) {
            log.debug("Verification revoked for user: {}", userId);
            return true;
        }
        return false;
    }

    public boolean isVerified(String userId) {
        if (userId == null) {
            return false;
        }
        VerificationStatus status = verifications.get(userId);
        return status != null && status.verified();
    }

    public List<VerificationStatus> getVerificationHistory(String userId) {
        if (userId == null) {
            return List.of();
        }
        List<VerificationStatus> hist = history.get(userId);
        // Returns a copy of the stored history; an unknown user gets an empty immutable list.
        return hist != null ? new ArrayList<>(hist) : List.of();
    }
}
