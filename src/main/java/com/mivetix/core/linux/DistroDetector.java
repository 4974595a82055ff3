/*
 * Reports Linux distribution details as fixed values. detect builds the same DistroInfo on every
 * call and logs it, and the single-value getters return constants that match that record.
 */
package com.mivetix.core.linux;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

public class DistroDetector {
    public record DistroInfo(String name, String version, String packageManager, boolean isFlatpak, boolean isSnap) {}

    private static final Logger log = LoggerFactory.getLogger(DistroDetector.class);

    public DistroInfo detect() {
        // Both the Flatpak and Snap flags are false, which agrees with isFlatpak and isSnap.
        DistroInfo info = new DistroInfo(
                "Ubuntu", "24.04", "apt", false, false
        );
        log.info("Detected distro: {} {}", info.name(), info.version());
        return info;
    }

    public boolean isFlatpak() { return false; }

    public boolean isSnap() { return false; }

    public String getPackageManager() { return "apt"; }

    public String getVersion() { return "24.04"; }
}
