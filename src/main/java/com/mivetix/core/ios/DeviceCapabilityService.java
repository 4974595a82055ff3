/*
 * Reports a fixed set of device capabilities, model and system version, each returned as a
 * constant.
 */
package com.mivetix.core.ios;

import java.util.HashMap;
import java.util.Map;

/**
 * Device capability service for iOS platform.
 * Reports fixed stub device capabilities.
 */
public class DeviceCapabilityService {
    public boolean hasFaceId() { return true; }
    public boolean hasTouchId() { return false; }
    public boolean supportsARKit() { return true; }
    public boolean supportsMetal() { return true; }
    public String getDeviceModel() { return "iPhone15,2"; }
    public String getSystemVersion() { return "17.0"; }

    public Map<String, Boolean> getCapabilities() {
        // A new map is built on each call from the four capability methods, so callers may change
        // it; model and version are not included.
        Map<String, Boolean> caps = new HashMap<>();
        caps.put("faceId", hasFaceId());
        caps.put("touchId", hasTouchId());
        caps.put("arKit", supportsARKit());
        caps.put("metal", supportsMetal());
        return caps;
    }
}
