/*
 * Holds the set of known update channels and tracks which one is selected. The constructor seeds
 * stable, beta and alpha, and registerChannel can add entries or replace existing ones. setChannel
 * accepts only names already in the map, so the current channel, which starts at stable, is always
 * a registered name. currentChannel is volatile, so a change made on one thread is seen by readers
 * on other threads.
 */
package com.mivetix.core.autoupdater;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ReleaseChannelManager manages update channels (stable, beta, alpha).
 */
public class ReleaseChannelManager {
    private static final Logger log = LoggerFactory.getLogger(ReleaseChannelManager.class);
    private final ConcurrentHashMap<String, ChannelInfo> channels = new ConcurrentHashMap<>();
    private volatile String currentChannel = "stable";

    public ReleaseChannelManager() {
        channels.put("stable", new ChannelInfo("stable", "Stable releases", false));
        channels.put("beta", new ChannelInfo("beta", "Beta releases", false));
        channels.put("alpha", new ChannelInfo("alpha", "Alpha releases", true));
    }

    public boolean setChannel(String channel) {
        if (channel == null || !channels.containsKey(channel)) {
            log.warn("Invalid channel: {}", channel);
            return false;
        }
        currentChannel = channel;
        log.info("Channel set to: {}", channel);
        return true;
    }

    public String getChannel() {
        return currentChannel;
    }

    public List<String> getAvailableChannels() {
        // The order follows the hash map, not the order of registration.
        return List.copyOf(channels.keySet());
    }

    public boolean isAllowed(String channel) {
        // Null is screened first because ConcurrentHashMap rejects null keys.
        return channel != null && channels.containsKey(channel);
    }

    public String getChannelDescription(String channel) {
        // A null channel throws NullPointerException here, since ConcurrentHashMap.get rejects
        // null keys.
        ChannelInfo info = channels.get(channel);
        return info == null ? "Unknown channel" : info.description();
    }

    public void registerChannel(String name, String description, boolean requiresApproval) {
        if (name != null) {
            // put replaces an existing channel of the same name, including the built-in ones.
            channels.put(name, new ChannelInfo(name, description, requiresApproval));
            log.info("Channel registered: {}", name);
        }
    }

    private record ChannelInfo(String name, String description, boolean requiresApproval) {}
}
