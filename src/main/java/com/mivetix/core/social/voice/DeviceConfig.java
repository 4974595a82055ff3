/*
 * Input and output device choices with their volumes; the default uses 1.0 for both.
 */
package com.mivetix.core.social.voice;

public record DeviceConfig(
    String inputDeviceId,
    String outputDeviceId,
    float inputVolume,
    float outputVolume
) {
    public static final DeviceConfig DEFAULT = new DeviceConfig("default", "default", 1.0f, 1.0f);
}
