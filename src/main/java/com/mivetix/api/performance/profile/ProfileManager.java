/*
 * Declares profile lookup by name, choice of the active PerformanceProfile, adding and deleting
 * custom profiles, and a suggested profile from HardwareInfo and a frame-rate target; deleteCustom
 * returns whether it removed one, and getProfile returns an Optional.
 */
package com.mivetix.api.performance.profile;

import com.mivetix.api.performance.hardware.HardwareInfo;

import java.util.List;
import java.util.Optional;

/** Holds the performance profiles and the active one. */
public interface ProfileManager {
    Optional<PerformanceProfile> getProfile(String name);

    void setActive(String name);

    PerformanceProfile getActive();

    List<PerformanceProfile> getAll();

    void createCustom(PerformanceProfile profile);

    boolean deleteCustom(String name);

    PerformanceProfile suggestProfile(HardwareInfo hardware, int targetFps);
}
