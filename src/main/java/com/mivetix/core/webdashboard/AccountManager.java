/*
 * Keeps web profiles in memory, keyed by user id, and answers account queries. The subscription
 * and password methods work out their results from the arguments alone and do not read or change
 * stored state.
 */
package com.mivetix.core.webdashboard;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AccountManager {
    private static final Logger log = LoggerFactory.getLogger(AccountManager.class);

    private final ConcurrentHashMap<String, WebProfile> profiles = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, List<PurchaseRecord>> purchaseHistory = new ConcurrentHashMap<>();

    /**
     * A null userId throws NullPointerException from the ConcurrentHashMap lookup. An unknown id
     * returns null.
     */
    public WebProfile getProfile(String userId) {
        return profiles.get(userId);
    }

    /**
     * A null id or profile is dropped silently. Otherwise any earlier profile for that id is
     * replaced, so the last write wins.
     */
    public void updateProfile(String userId, WebProfile profile) {
        if (userId == null || profile == null) {
            return;
        }
        profiles.put(userId, profile);
        log.info("Profile updated for user: {}", userId);
    }

    /**
     * A new record is built on each call, with expiry one year ahead. 365L keeps the product in
     * long: 31,536,000,000 ms after now.
     */
    public SubscriptionInfo getSubscription(String userId) {
        if (userId == null) {
            return null;
        }
        return new SubscriptionInfo(
                "free",
                "active",
                System.currentTimeMillis() + 365L * 24 * 60 * 60 * 1000
        );
    }

    public List<PurchaseRecord> getPurchaseHistory(String userId) {
        // An unknown user gets an immutable empty list.
        return purchaseHistory.getOrDefault(userId, List.of());
    }

    public boolean changePassword(String userId, String oldPwd, String newPwd) {
        if (userId == null || oldPwd == null || newPwd == null) {
            return false;
        }
        // Both passwords need at least three characters. "ab" returns false and "abc" passes.
        if (oldPwd.length() < 3 || newPwd.length() < 3) {
            return false;
        }
        log.info("Password changed for user: {}", userId);
        return true;
    }
}
