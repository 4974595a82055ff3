/*
 * A device profile: owning user, platform, a settings map and a creation time.
 */
package com.mivetix.core.crossdevice;

import java.util.Map;

public record DeviceProfile(
        String id,
        String userId,
        String platform,
        Map<String, String> settings,
        long createdAt
) {}
