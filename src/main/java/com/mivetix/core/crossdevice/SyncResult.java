package com.mivetix.core.crossdevice;

/**
 * 同步结果。
 *
 * @param success        是否成功
 * @param syncedDevices   同步的设备数
 * @param message         消息
 */
public record SyncResult(
    boolean success,
    int syncedDevices,
    String message
) {}
