/*
 * Serves user operations by delegating to the profile store, preference store and device registry
 * passed to the constructor, and counts changes in its own UserDiagnostics. Every method first
 * rejects null ids, returning null, false or an empty collection. Successful updates, successful
 * registrations and every preference set are counted, but device removals and reads are not.
 */
package com.mivetix.core.userservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class UserServiceManager {

    private static final Logger log = LoggerFactory.getLogger(UserServiceManager.class);
    private final ProfileStore profileStore;
    private final PreferenceStore preferenceStore;
    private final DeviceRegistry deviceRegistry;
    /**
     * Created by each manager rather than passed in, so each manager keeps separate counters,
     * which are reachable through diagnostics().
     */
    private final UserDiagnostics diagnostics = new UserDiagnostics();

    public UserServiceManager(ProfileStore profileStore, PreferenceStore preferenceStore, DeviceRegistry deviceRegistry) {
        this.profileStore = profileStore;
        this.preferenceStore = preferenceStore;
        this.deviceRegistry = deviceRegistry;
    }

    public UserDiagnostics diagnostics() {
        return diagnostics;
    }

    public UserProfile getUser(String userId) {
        if (userId == null) return null;
        return profileStore.findById(userId);
    }

    /**
     * The profile store decides success: an unknown user id returns false and leaves the counter
     * unchanged.
     */
    public boolean updateUser(String userId, UserProfile profile) {
        if (userId == null || profile == null) return false;
        boolean updated = profileStore.update(userId, profile);
        if (updated) diagnostics.recordProfileUpdate();
        return updated;
    }

    public Map<String, String> getPreferences(String userId) {
        if (userId == null) return Collections.emptyMap();
        return preferenceStore.getAllPreferences(userId);
    }

    public void setPreference(String userId, String key, String value) {
        if (userId == null || key == null) return;
        preferenceStore.setPreference(userId, key, value);
        // Counts every call that passes the null checks, even when the stored value does not
        // change.
        diagnostics.recordPreferenceChange();
    }

    public List<DeviceInfo> getDevices(String userId) {
        if (userId == null) return List.of();
        return deviceRegistry.getUserDevices(userId);
    }

    public boolean registerDevice(String userId, String deviceId, String deviceName) {
        if (userId == null || deviceId == null) return false;
        // This path always records the platform as the literal "unknown".
        boolean registered = deviceRegistry.registerDevice(userId, deviceId, deviceName, "unknown");
        if (registered) diagnostics.recordDeviceRegistration();
        return registered;
    }

    public boolean removeDevice(String userId, String deviceId) {
        if (userId == null || deviceId == null) return false;
        return deviceRegistry.removeDevice(userId, deviceId);
    }

    /**
     * Returns null both when no profile exists and when the profile's tier is null.
     */
    public String getSubscriptionTier(String userId) {
        if (userId == null) return null;
        UserProfile profile = profileStore.findById(userId);
        return profile != null ? profile.subscriptionTier() : null;
    }
}
