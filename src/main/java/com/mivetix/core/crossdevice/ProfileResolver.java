/*
 * Stores device profiles in a map keyed by a random UUID generated at creation, each holding an
 * immutable copy of its settings map. Lookups by user, or by user and platform, scan all stored
 * profiles; updates replace the settings of an existing ID and keep its user, platform and
 * creation time.
 */
package com.mivetix.core.crossdevice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 配置文件解析器，解析和管理用户的跨设备配置文件。
 */
public class ProfileResolver {

    private static final Logger log = LoggerFactory.getLogger(ProfileResolver.class);

    private final ConcurrentMap<String, DeviceProfile> profiles = new ConcurrentHashMap<>();

    /**
     * 解析用户在指定平台的配置文件。
     *
     * @param userId   用户 ID
     * @param platform 平台标识
     * @return 设备配置文件，不存在返回 null
     */
    public DeviceProfile resolveProfile(String userId, String platform) {
        if (userId == null || platform == null) {
            return null;
        }
        // createProfile never checks for an existing profile, so one user can hold several for the
        // same platform; findFirst over ConcurrentHashMap values has no defined order, so which of
        // them is returned is not fixed. Platform matches ignoring case, user ID exactly.
        return profiles.values().stream()
            .filter(p -> p.userId().equals(userId) && p.platform().equalsIgnoreCase(platform))
            .findFirst()
            .orElse(null);
    }

    /**
     * 创建设备配置文件。
     *
     * @param userId   用户 ID
     * @param platform 平台标识
     * @param settings 设置
     * @return 成功返回 true
     */
    public boolean createProfile(String userId, String platform, Map<String, String> settings) {
        if (userId == null || platform == null || settings == null) {
            return false;
        }
        String id = UUID.randomUUID().toString();
        // Map.copyOf throws NullPointerException on a null key or value in settings, so such input
        // fails with an exception instead of returning false.
        DeviceProfile profile = new DeviceProfile(id, userId, platform, Map.copyOf(settings), System.currentTimeMillis());
        profiles.put(id, profile);
        log.info("Profile created: {} for user {} on {}", id, userId, platform);
        return true;
    }

    /**
     * 更新配置文件。
     *
     * @param profileId 配置文件 ID
     * @param settings  设置
     */
    public void updateProfile(String profileId, Map<String, String> settings) {
        if (profileId == null || settings == null) {
            return;
        }
        DeviceProfile existing = profiles.get(profileId);
        if (existing != null) {
            // Settings are replaced wholesale, not merged; an unknown profile ID is ignored
            // without logging.
            DeviceProfile updated = new DeviceProfile(
                existing.id(), existing.userId(), existing.platform(),
                Map.copyOf(settings), existing.createdAt());
            profiles.put(profileId, updated);
            log.info("Profile updated: {}", profileId);
        }
    }

    /**
     * 删除配置文件。
     *
     * @param profileId 配置文件 ID
     */
    public void deleteProfile(String profileId) {
        if (profileId == null) {
            return;
        }
        // Removing an absent ID changes nothing, but the log line still runs.
        profiles.remove(profileId);
        log.info("Profile deleted: {}", profileId);
    }

    /**
     * 获取用户的所有配置文件。
     *
     * @param userId 用户 ID
     * @return 配置文件列表
     */
    public List<DeviceProfile> getProfiles(String userId) {
        if (userId == null) {
            return List.of();
        }
        return profiles.values().stream()
            .filter(p -> p.userId().equals(userId))
            .toList();
    }
}
