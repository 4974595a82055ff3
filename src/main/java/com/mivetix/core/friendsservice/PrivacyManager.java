/*
 * Holds per-user privacy settings as free-form rule names mapped to string values, and interprets
 * two of them. canViewFriends reads "friendsVisibility" and canSendRequest reads "friendRequests";
 * in both, a missing rule or "everyone" allows access and any other value denies it.
 */
package com.mivetix.core.friendsservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class PrivacyManager {

    private static final Logger log = LoggerFactory.getLogger(PrivacyManager.class);

    private final ConcurrentMap<String, ConcurrentMap<String, String>> rules = new ConcurrentHashMap<>();

    public void setPrivacyRule(String userId, String rule, String value) {
        if (userId == null || rule == null) return;

        // Inner maps are created on demand; ConcurrentHashMap rejects null values, so a null value
        // throws a NullPointerException here.
        rules.computeIfAbsent(userId, k -> new ConcurrentHashMap<>()).put(rule, value);
        log.info("Privacy rule set for {}: {}={}", userId, rule, value);
    }

    public String getPrivacyRule(String userId, String rule) {
        if (userId == null || rule == null) return null;

        Map<String, String> userRules = rules.get(userId);
        return userRules != null ? userRules.get(rule) : null;
    }

    public boolean canViewFriends(String viewerId, String targetId) {
        if (viewerId == null || targetId == null) return false;

        // Users can always see their own friend list, whatever their rule says.
        if (viewerId.equals(targetId)) return true;

        String rule = getPrivacyRule(targetId, "friendsVisibility");
        if (rule == null || "everyone".equals(rule)) return true;
        // Friends-only visibility is treated as hidden for other viewers
        if ("friends".equals(rule)) return false;
        return false;
    }

    public boolean canSendRequest(String fromUserId, String toUserId) {
        if (fromUserId == null || toUserId == null) return false;
        // Self-requests are refused here as well.
        if (fromUserId.equals(toUserId)) return false;

        String rule = getPrivacyRule(toUserId, "friendRequests");
        if (rule == null || "everyone".equals(rule)) return true;
        return false;
    }

    public Map<String, String> getAllRules(String userId) {
        if (userId == null) return Collections.emptyMap();
        Map<String, String> userRules = rules.get(userId);
        // The returned map is a read-only view of the live rules, so it reflects later
        // setPrivacyRule calls.
        return userRules != null ? Collections.unmodifiableMap(userRules) : Collections.emptyMap();
    }
}
