/*
 * Holds performance profiles in a concurrent map keyed by name, seeded with five built-ins, and
 * tracks one volatile active profile that starts as MEDIUM. Activation goes by name, so a profile
 * must be registered with createCustom before setActive can pick it. suggestProfile ignores the
 * stored profiles and picks a built-in from the hardware class and the target FPS.
 */
package com.mivetix.core.performance;

import com.mivetix.api.performance.hardware.HardwareInfo;
import com.mivetix.api.performance.profile.PerformanceProfile;
import com.mivetix.api.performance.profile.ProfileManager;
import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class ProfileManagerImpl implements ProfileManager {

    private static final Logger log = LoggerFactory.getLogger(ProfileManagerImpl.class);
    private final Map<String, PerformanceProfile> profiles = new ConcurrentHashMap<>();
    private volatile PerformanceProfile active;

    public ProfileManagerImpl() {
        profiles.put(PerformanceProfile.ULTRA_LOW.name(), PerformanceProfile.ULTRA_LOW);
        profiles.put(PerformanceProfile.LOW.name(), PerformanceProfile.LOW);
        profiles.put(PerformanceProfile.MEDIUM.name(), PerformanceProfile.MEDIUM);
        profiles.put(PerformanceProfile.HIGH.name(), PerformanceProfile.HIGH);
        profiles.put(PerformanceProfile.ULTRA.name(), PerformanceProfile.ULTRA);
        active = PerformanceProfile.MEDIUM;
        log.info("Initialized ProfileManagerImpl with built-in profiles");
    }

    @Override
    public Optional<PerformanceProfile> getProfile(String name) {
        // A null name throws NullPointerException, since ConcurrentHashMap rejects null keys.
        return Optional.ofNullable(profiles.get(name));
    }

    @Override
    public void setActive(String name) {
        PerformanceProfile profile = profiles.get(name);
        // An unknown name is ignored and the active profile stays unchanged.
        if (profile != null) {
            this.active = profile;
            log.info("Set active performance profile: {}", name);
        }
    }

    @Override
    public PerformanceProfile getActive() {
        return active;
    }

    @Override
    public List<PerformanceProfile> getAll() {
        // The snapshot comes in no particular order, because the map is hashed.
        return List.copyOf(profiles.values());
    }

    @Override
    public void createCustom(PerformanceProfile profile) {
        // An existing entry with the same name, built-in ones included, is replaced; if that entry
        // was active, active still holds the old object until setActive is called again.
        profiles.put(profile.name(), profile);
        log.info("Created custom performance profile: {}", profile.name());
    }

    @Override
    public boolean deleteCustom(String name) {
        // Don't allow deleting built-in profiles
        boolean builtIn = name.equals(PerformanceProfile.ULTRA_LOW.name()) || name.equals(PerformanceProfile.LOW.name())
            || name.equals(PerformanceProfile.MEDIUM.name()) || name.equals(PerformanceProfile.HIGH.name())
            || name.equals(PerformanceProfile.ULTRA.name()) || name.equals(PerformanceProfile.CUSTOM.name());
        if (builtIn) {
            log.warn("Cannot delete built-in profile: {}", name);
            return false;
        }
        // Deleting the active profile removes it from the map but leaves it active.
        PerformanceProfile removed = profiles.remove(name);
        if (removed != null) {
            log.info("Deleted custom profile: {}", name);
            return true;
        }
        return false;
    }

    @Override
    public PerformanceProfile suggestProfile(HardwareInfo hardware, int targetFps) {
        // The first match wins: low-end hardware with a 144 FPS target still gets ULTRA, and a 90
        // FPS target on hardware that is neither high- nor low-end falls through to HIGH.
        if (hardware.isHighEnd() || targetFps >= 120) return PerformanceProfile.ULTRA;
        if (hardware.isLowEnd() || targetFps <= 30) return PerformanceProfile.LOW;
        if (targetFps <= 60) return PerformanceProfile.MEDIUM;
        return PerformanceProfile.HIGH;
    }
}
