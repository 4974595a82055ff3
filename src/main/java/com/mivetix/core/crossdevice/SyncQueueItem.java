package com.mivetix.core.crossdevice;

import java.util.Map;

/**
 * 同步队列项，表示一个待同步的数据条目。
 *
 * @param userId     用户 ID
 * @param dataType   数据类型
 * @param data       数据内容
 * @param enqueuedAt 入队时间
 */
public record SyncQueueItem(
    String userId,
    String dataType,
    Map<String, String> data,
    long enqueuedAt
) {
}
