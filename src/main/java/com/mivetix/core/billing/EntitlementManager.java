package com.mivetix.core.billing;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Quan ly entitlement — phan quyen feature theo user.
 */
public class EntitlementManager {

    private static final Logger log = LoggerFactory.getLogger(EntitlementManager.class);

    private final ConcurrentHashMap<String, List<String>> entitlements = new ConcurrentHashMap<>();

    /**
     * Cap entitlement cho user.
     *
     * @param userId user ID
     * @param feature ten feature
     */
    public void grantEntitlement(String userId, String feature) {
        if (userId == null || feature == null) {
            log.warn("Cannot grant entitlement with null userId or feature");
            return;
        }
        entitlements.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>()).add(feature);
        log.debug("Granted entitlement '{}' to user {}", feature, userId);
    }

    /**
     * Thu hoi entitlement.
     *
     * @param userId user ID
     * @param feature ten feature
     */
    public void revokeEntitlement(String userId, String feature) {
        if (userId == null || feature == null) {
            return;
        }
        List<String> userFeatures = entitlements.get(userId);
        if (userFeatures != null) {
            userFeatures.remove(feature);
            log.debug("Revoked entitlement '{}' from user {}", feature, userId);
        }
    }

    /**
     * Kiem tra user co entitlement hay khong.
     *
     * @param userId user ID
     * @param feature ten feature
     * @return true neu co entitlement
     */
    public boolean hasEntitlement(String userId, String feature) {
        if (userId == null || feature == null) {
            return false;
        }
        List<String> userFeatures = entitlements.get(userId);
        return userFeatures != null && userFeatures.contains(feature);
    }

    /**
     * Lay tat ca feature cua user.
     *
     * @param userId user ID
     * @return danh sach feature
     */
    public List<String> getUserEntitlements(String userId) {
        if (userId == null) {
            return List.of();
        }
        List<String> userFeatures = entitlements.get(userId);
        return userFeatures != null ? new ArrayList<>(userFeatures) : List.of();
    }

    /**
     * Lay toan bo du lieu entitlement.
     *
     * @return Map userId -> features
     */
    public Map<String, List<String>> getAll() {
        Map<String, List<String>> result = new HashMap<>();
        entitlements.forEach((k, v) -> result.put(k, new ArrayList<>(v)));
        return result;
    }

    /**
     * Lay so luong entitlement cua user.
     *
     * @param userId user ID
     * @return so luong
     */
    public int entitlementCount(String userId) {
        if (userId == null) {
            return 0;
        }
        List<String> userFeatures = entitlements.get(userId);
        return userFeatures != null ? userFeatures.size() : 0;
    }
}
