package com.mivetix.core.crossdevice;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 版本管理器，管理跨设备同步数据的版本号。
 */
public class VersionManager {

    private final ConcurrentMap<String, AtomicInteger> versions = new ConcurrentHashMap<>();

    /**
     * 获取指定资源的当前版本号。
     *
     * @param userId   用户 ID
     * @param dataType 数据类型
     * @return 版本号
     */
    public int getVersion(String userId, String dataType) {
        if (userId == null || dataType == null) {
            return 0;
        }
        return versions.getOrDefault(userId + ":" + dataType, new AtomicInteger(0)).get();
    }

    /**
     * 递增版本号。
     *
     * @param userId   用户 ID
     * @param dataType 数据类型
     * @return 新版本号
     */
    public int incrementVersion(String userId, String dataType) {
        if (userId == null || dataType == null) {
            return 0;
        }
        String key = userId + ":" + dataType;
        return versions.computeIfAbsent(key, k -> new AtomicInteger(0)).incrementAndGet();
    }

    /**
     * 判断两个版本号是否需要同步。
     *
     * @param userA    用户 A
     * @param userB    用户 B
     * @param dataType 数据类型
     * @return 需要同步返回 true
     */
    public boolean syncRequired(String userA, String userB, String dataType) {
        if (userA == null || userB == null || dataType == null) {
            return false;
        }
        int versionA = getVersion(userA, dataType);
        int versionB = getVersion(userB, dataType);
        return versionA != versionB;
    }
}
