/*
 * Holds a user directory keyed by user id plus a per-user activity list, and answers searches,
 * status changes and counts by scanning the directory. Suspension and reinstatement replace the
 * stored UserSummary with one whose status is SUSPENDED or ACTIVE, keeping every other field, so
 * the counts depend only on the status string.
 */
package com.mivetix.core.admindashboard;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Provides search, directory, and moderation capabilities for user management.
 */
public class UserManagementModule {

    private static final Logger log = LoggerFactory.getLogger(UserManagementModule.class);

    private final Map<String, UserSummary> users = new ConcurrentHashMap<>();
    private final Map<String, List<ActivityEntry>> userActivity = new ConcurrentHashMap<>();

    public void addUser(UserSummary user) {
        users.put(user.userId(), user);
    }

    public void addActivity(ActivityEntry activity) {
        // The per-user list is created on that user's first activity, and entries stay in
        // insertion order.
        userActivity.computeIfAbsent(activity.userId(), k -> new CopyOnWriteArrayList<>()).add(activity);
    }

    /**
     * Case-insensitive substring match on username or email: "ANN" matches username "joann". An
     * empty query matches every user, and a null query throws at toLowerCase.
     */
    public List<UserSummary> searchUsers(String query) {
        String lower = query.toLowerCase();
        return users.values().stream()
            .filter(u -> u.username().toLowerCase().contains(lower)
                || u.email().toLowerCase().contains(lower))
            .collect(Collectors.toList());
    }

    public UserSummary getUserDetails(String userId) { return users.get(userId); }

    public boolean suspendUser(String userId, String reason) {
        UserSummary existing = users.get(userId);
        if (existing != null) {
            users.put(userId, new UserSummary(userId, existing.username(), existing.email(),
                existing.role(), "SUSPENDED", existing.registeredAt()));
            log.info("User {} suspended: {}", userId, reason);
            return true;
        }
        return false;
    }

    /**
     * Sets ACTIVE regardless of the prior status; returns false only for an unknown user id.
     */
    public boolean unsuspendUser(String userId) {
        UserSummary existing = users.get(userId);
        if (existing != null) {
            users.put(userId, new UserSummary(userId, existing.username(), existing.email(),
                existing.role(), "ACTIVE", existing.registeredAt()));
            log.info("User {} unsuspended", userId);
            return true;
        }
        return false;
    }

    public List<ActivityEntry> getUserActivity(String userId) {
        // Returns the stored list, not a copy; an unknown id gives an immutable empty list.
        return userActivity.getOrDefault(userId, List.of());
    }

    /**
     * An unmodifiable snapshot, whose order follows the ConcurrentHashMap's iteration order.
     */
    public List<UserSummary> getAllUsers() { return List.copyOf(users.values()); }

    public int getActiveCount() {
        return (int) users.values().stream().filter(u -> "ACTIVE".equals(u.status())).count();
    }

    public int getSuspendedCount() {
        return (int) users.values().stream().filter(u -> "SUSPENDED".equals(u.status())).count();
    }

    public int getTotalCount() { return users.size(); }
}
