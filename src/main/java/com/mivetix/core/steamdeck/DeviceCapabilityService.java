/*
 * Reports fixed hardware capabilities; every call builds fresh records holding the same constant
 * values.
 */
package com.mivetix.core.steamdeck;

public class DeviceCapabilityService {

    public String getControllerType() {
        return "steam_controller";
    }

    public boolean hasTouchscreen() {
        return true;
    }

    public ScreenRes getResolution() {
        return new ScreenRes(1280, 800, 60);
    }

    public boolean supportsExternalDisplay() {
        return true;
    }

    public StorageInfo getStorageInfo() {
        // Byte counts: total 512 GiB and free 200 GiB, the same as StorageManager's defaults.
        return new StorageInfo(549755813888L, 214748364800L, "SSD");
    }
}
