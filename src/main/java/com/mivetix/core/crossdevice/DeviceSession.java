package com.mivetix.core.crossdevice;

/**
 * 设备会话。
 *
 * @param id        会话 ID
 * @param userId    用户 ID
 * @param deviceId  设备 ID
 * @param startTime 开始时间
 * @param active    是否活跃
 */
public record DeviceSession(
    String id,
    String userId,
    String deviceId,
    long startTime,
    boolean active
) {}
