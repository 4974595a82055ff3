/*
 * Picks a delivery channel for a user from per-user, per-channel on/off preferences. route walks
 * the given channels in order and returns the first one the user has not disabled. A channel with
 * no stored preference counts as enabled, so a user with no settings gets the first channel
 * offered.
 */
package com.mivetix.core.wearables;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NotificationRouter {
    private final ConcurrentHashMap<String, Map<String, Boolean>> channelPreferences = new ConcurrentHashMap<>();

    public RouteResult route(String userId, String notificationType, List<String> availableChannels) {
        Map<String, Boolean> prefs = channelPreferences.getOrDefault(userId, new ConcurrentHashMap<>());

        for (String channel : availableChannels) {
            // For example, with prefs {push=false} and channels [push, wearable], push is skipped
            // and wearable is chosen.
            if (prefs.getOrDefault(channel, true)) {
                return new RouteResult(true, channel, availableChannels, null);
            }
        }
        // Reached for an empty channel list or when every offered channel is disabled.
        return new RouteResult(false, null, availableChannels, "no available channel");
    }

    public List<String> getPreferredChannels(String userId) {
        Map<String, Boolean> prefs = channelPreferences.getOrDefault(userId, new ConcurrentHashMap<>());
        // Lists only channels explicitly set to true; channels enabled merely by default are not
        // included.
        return prefs.entrySet().stream()
                .filter(Map.Entry::getValue)
                .map(Map.Entry::getKey)
                .toList();
    }

    public boolean canDeliver(String userId, String channel) {
        Map<String, Boolean> prefs = channelPreferences.getOrDefault(userId, new ConcurrentHashMap<>());
        return prefs.getOrDefault(channel, true);
    }

    public void setChannelPreference(String userId, String channel, boolean enabled) {
        channelPreferences.computeIfAbsent(userId, k -> new ConcurrentHashMap<>()).put(channel, enabled);
    }
}
