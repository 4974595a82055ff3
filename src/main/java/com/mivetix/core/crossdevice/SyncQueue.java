package com.mivetix.core.crossdevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;

/**
 * 同步队列，管理跨设备数据同步的待处理项。
 */
public class SyncQueue {

    private final ConcurrentLinkedQueue<SyncQueueItem> queue = new ConcurrentLinkedQueue<>();
    private final ConcurrentMap<String, List<String>> userQueueIndex = new ConcurrentHashMap<>();

    /**
     * 将数据同步项入队。
     *
     * @param userId   用户 ID
     * @param dataType 数据类型
     * @param data     数据内容
     */
    public void enqueue(String userId, String dataType, Map<String, String> data) {
        if (userId == null || dataType == null) {
            return;
        }
        SyncQueueItem item = new SyncQueueItem(userId, dataType, data == null ? Map.of() : Map.copyOf(data), System.currentTimeMillis());
        String itemId = UUID.randomUUID().toString();
        queue.add(item);
        userQueueIndex.merge(userId, List.of(itemId), (old, list) -> {
            List<String> merged = new ArrayList<>(old);
            merged.addAll(list);
            return List.copyOf(merged);
        });
    }

    /**
     * 从队列中取出下一项。
     *
     * @return 同步项，队列为空返回 null
     */
    public SyncQueueItem dequeue() {
        return queue.poll();
    }

    /**
     * 查看队列头部元素。
     *
     * @return 队列头部项
     */
    public SyncQueueItem peek() {
        return queue.peek();
    }

    /**
     * 获取队列大小。
     *
     * @return 队列大小
     */
    public int size() {
        return queue.size();
    }

    /**
     * 清空队列。
     */
    public void clear() {
        queue.clear();
        userQueueIndex.clear();
    }

    /**
     * 判断队列是否为空。
     *
     * @return 为空返回 true
     */
    public boolean isEmpty() {
        return queue.isEmpty();
    }

    /**
     * 获取用户的同步队列。
     *
     * @param userId 用户 ID
     * @return 队列项列表
     */
    public List<SyncQueueItem> getUserQueue(String userId) {
        if (userId == null) {
            return List.of();
        }
        return queue.stream()
            .filter(item -> item.userId().equals(userId))
            .toList();
    }

    /** Removes the user's queued items from the queue and returns them, oldest first. */
    public List<SyncQueueItem> drainUserQueue(String userId) {
        List<SyncQueueItem> items = getUserQueue(userId);
        items.forEach(queue::remove);
        if (userId != null) userQueueIndex.remove(userId);
        return items;
    }
}
