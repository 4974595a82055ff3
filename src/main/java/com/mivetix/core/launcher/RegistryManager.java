/*
 * Stores launcher profiles by id and tracks one default profile id that follows registrations and
 * removals. The first profile registered becomes the default, and removing the default hands that
 * role to another remaining profile.
 */
package com.mivetix.core.launcher;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicReference;

public class RegistryManager {

    private static final Logger log = LoggerFactory.getLogger(RegistryManager.class);

    private final ConcurrentMap<String, LauncherProfile> profiles = new ConcurrentHashMap<>();
    private final AtomicReference<String> defaultProfileId = new AtomicReference<>();

    public boolean registerProfile(LauncherProfile profile) {
        if (profile == null) return false;
        // putIfAbsent keeps the first profile for an id, so registering a duplicate id returns
        // false and leaves the original in place; a null id makes ConcurrentHashMap throw.
        if (profiles.putIfAbsent(profile.id(), profile) == null) {
            if (defaultProfileId.get() == null) {
                defaultProfileId.set(profile.id());
            }
            log.info("Profile registered: {}", profile.id());
            return true;
        }
        return false;
    }

    public void unregisterProfile(String profileId) {
        if (profileId == null) return;
        profiles.remove(profileId);
        if (profileId.equals(defaultProfileId.get())) {
            // The new default is whichever key the map's iterator yields first, which follows no
            // registration order, and it is null once no profiles remain.
            defaultProfileId.set(profiles.isEmpty() ? null : profiles.keySet().iterator().next());
        }
        log.info("Profile unregistered: {}", profileId);
    }

    public LauncherProfile getProfile(String profileId) {
        if (profileId == null) return null;
        return profiles.get(profileId);
    }

    public List<LauncherProfile> allProfiles() {
        return List.copyOf(profiles.values());
    }

    public void setDefault(String profileId) {
        // Unknown and null ids are ignored without a log line, so this only ever points the
        // default at a currently registered profile.
        if (profileId == null || !profiles.containsKey(profileId)) return;
        defaultProfileId.set(profileId);
        log.info("Default profile set: {}", profileId);
    }

    public LauncherProfile getDefault() {
        String id = defaultProfileId.get();
        return id == null ? null : profiles.get(id);
    }
}
