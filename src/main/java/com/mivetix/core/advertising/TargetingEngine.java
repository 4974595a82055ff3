/*
 * Keeps one targeting rule string per campaign id in a ConcurrentHashMap, which rejects null keys
 * and values.
 */
package com.mivetix.core.advertising;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TargetingEngine {

    private final Map<String, String> targetingRules = new ConcurrentHashMap<>();

    /**
     * Replaces any earlier rules for the campaign.
     */
    public void setTargeting(String campaignId, String targetingJson) {
        targetingRules.put(campaignId, targetingJson);
    }

    public String getTargeting(String campaignId) {
        return targetingRules.get(campaignId);
    }

    public boolean isTargeted(String campaignId) {
        return targetingRules.containsKey(campaignId) && targetingRules.get(campaignId) != null
            && !targetingRules.get(campaignId).isEmpty();
    }

    /**
     * Only checks that a non-empty rule string exists and the profile is non-empty; the rule text
     * is never parsed or matched against the profile.
     */
    public boolean evaluateTargeting(String campaignId, String userProfile) {
        String rules = targetingRules.get(campaignId);
        if (rules == null || rules.isEmpty()) return false;
        return userProfile != null && !userProfile.isEmpty();
    }

    public void clearTargeting(String campaignId) {
        targetingRules.remove(campaignId);
    }
}
