/*
 * Keeps appeals in memory. submitAppeal creates a pending Appeal under a random UUID and files its
 * id under the user. reviewAppeal and resolveAppeal later replace the stored record with a new
 * status, and the query methods read from the two maps. Appeals are immutable records, so each
 * status change builds a copy that keeps the id, user, type, reason and creation time, and puts it
 * back under the same id. Nothing removes an appeal, so every id listed for a user can still be
 * looked up.
 */
package com.mivetix.core.trust;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class AppealManager {
    private static final Logger log = LoggerFactory.getLogger(AppealManager.class);

    public record Appeal(String id, String userId, String type, String reason, String status,
                         String resolution, long createdAt) {}

    /**
     * Main store keyed by appeal id; it always holds the latest version of each appeal.
     */
    private final ConcurrentHashMap<String, Appeal> appeals = new ConcurrentHashMap<>();
    /**
     * Per-user list of appeal ids in submission order. getUserAppeals resolves these through
     * appeals, so it sees each appeal's current status.
     */
    private final ConcurrentHashMap<String, List<String>> userAppeals = new ConcurrentHashMap<>();

    /**
     * Returns null instead of throwing when any argument is null, and in that case neither map is
     * touched.
     */
    public Appeal submitAppeal(String userId, String type, String reason) {
        if (userId == null || type == null || reason == null) {
            log.warn("Cannot submit appeal with null fields");
            return null;
        }

        String id = UUID.randomUUID().toString();
        Appeal appeal = new Appeal(id, userId, type, reason, "pending", null, System.currentTimeMillis());
        appeals.put(id, appeal);
        userAppeals.computeIfAbsent(userId, k -> new ArrayList<>()).add(id);

        log.debug("Appeal {} submitted by user {}", id, userId);
        return appeal;
    }

    public Appeal getAppeal(String appealId) {
        if (appealId == null) {
            return null;
        }
        return appeals.get(appealId);
    }

    /**
     * Sets approved or rejected whatever the current status is, so an appeal that is already
     * reviewed or resolved is overwritten too; unknown ids and null ids are ignored.
     */
    public void reviewAppeal(String appealId, String reviewerId, boolean approved, String notes) {
        if (appealId == null || reviewerId == null) {
            return;
        }

        Appeal existing = appeals.get(appealId);
        if (existing == null) {
            return;
        }

        String newStatus = approved ? "approved" : "rejected";
        // Null notes fall back to a default text that matches the decision; for example,
        // approved=false with null notes stores "Rejected".
        String resolution = notes != null ? notes : (approved ? "Approved" : "Rejected");
        Appeal updated = new Appeal(existing.id(), existing.userId(), existing.type(),
                existing.reason(), newStatus, resolution, existing.createdAt());
        appeals.put(appealId, updated);

        log.debug("Appeal {} reviewed by {}: {}", appealId, reviewerId, newStatus);
    }

    public List<Appeal> getUserAppeals(String userId) {
        if (userId == null) {
            return List.of();
        }

        List<String> ids = userAppeals.get(userId);
        if (ids == null) {
            return List.of();
        }

        return ids.stream()
                .map(appeals::get)
                .collect(Collectors.toList());
    }

    /**
     * Scans every stored appeal, so the cost grows with the total count, and keeps only records
     * whose status is exactly "pending".
     */
    public List<Appeal> pendingAppeals() {
        return appeals.values().stream()
                .filter(a -> "pending".equals(a.status()))
                .collect(Collectors.toList());
    }

    /**
     * Unlike reviewAppeal, this sets the fixed status "resolved" and requires a non-null
     * resolution text; with a null text the appeal stays unchanged.
     */
    public void resolveAppeal(String appealId, String resolution) {
        if (appealId == null || resolution == null) {
            return;
        }

        Appeal existing = appeals.get(appealId);
        if (existing == null) {
            return;
        }

        Appeal updated = new Appeal(existing.id(), existing.userId(), existing.type(),
                existing.reason(), "resolved", resolution, existing.createdAt());
        appeals.put(appealId, updated);

        log.debug("Appeal {} resolved: {}", appealId, resolution);
    }

    public int appealCount() {
        return appeals.size();
    }
}
