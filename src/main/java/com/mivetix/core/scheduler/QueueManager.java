/*
 * Holds task ids waiting to run in a priority queue, higher priority first and earlier submission
 * first within one priority. cancel removes an id's queued entries and records the id in a
 * cancelled set, which blocks later enqueues of that id and lets dequeue drop any entry it still
 * meets. activeEntries maps each id to its latest entry so cancel and reprioritize can find it.
 */
package com.mivetix.core.scheduler;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class QueueManager {
    private static final Logger log = LoggerFactory.getLogger(QueueManager.class);

    private final PriorityBlockingQueue<QueueEntry> queue;
    private final Map<String, QueueEntry> activeEntries;
    private final Set<String> cancelled;
    private final AtomicInteger totalEnqueued;

    public QueueManager() {
        // 1000 is only the initial capacity; the queue grows as needed. With entries (x, 5, t=10),
        // (y, 5, t=3) and (z, 9, t=20), dequeue returns z, then y, then x.
        this.queue = new PriorityBlockingQueue<>(1000,
                Comparator.comparingInt(QueueEntry::priority).reversed()
                        .thenComparingLong(QueueEntry::submittedAt));
        this.activeEntries = new ConcurrentHashMap<>();
        this.cancelled = ConcurrentHashMap.newKeySet();
        this.totalEnqueued = new AtomicInteger();
    }

    public void enqueue(String taskId, int priority) {
        // A cancelled id cannot be enqueued again until dequeue consumes its mark or clear runs.
        if (cancelled.contains(taskId)) return;
        QueueEntry entry = new QueueEntry(taskId, priority, System.nanoTime());
        // Enqueuing the same id twice leaves two queue entries, while activeEntries keeps only the
        // newer one.
        queue.offer(entry);
        activeEntries.put(taskId, entry);
        totalEnqueued.incrementAndGet();
    }

    public Optional<String> dequeue() {
        // Another thread can empty the queue between the check and poll, which is why poll's null
        // is handled.
        while (!queue.isEmpty()) {
            QueueEntry entry = queue.poll();
            if (entry == null) return Optional.empty();
            // A polled id found in cancelled is dropped and its mark consumed; otherwise the id is
            // returned.
            if (!cancelled.remove(entry.taskId())) {
                activeEntries.remove(entry.taskId());
                return Optional.of(entry.taskId());
            }
            activeEntries.remove(entry.taskId());
        }
        return Optional.empty();
    }

    public boolean cancel(String taskId) {
        // Succeeds for an id that is tracked or already cancelled; an id never enqueued returns
        // false and is not marked.
        if (activeEntries.containsKey(taskId) || cancelled.contains(taskId)) {
            cancelled.add(taskId);
            queue.removeIf(e -> e.taskId().equals(taskId));
            activeEntries.remove(taskId);
            return true;
        }
        return false;
    }

    public boolean hasReady() {
        return !queue.isEmpty();
    }

    public int pendingCount() {
        // Counts entries, so an id enqueued twice counts twice.
        return queue.size();
    }

    public int totalEnqueued() {
        return totalEnqueued.get();
    }

    public List<String> getQueuedTasks() {
        // The queue's stream follows its iterator, which visits entries in no particular order,
        // not dequeue order.
        return queue.stream().map(QueueEntry::taskId).toList();
    }

    /**
     * Cancellation marks are forgotten too, so earlier cancelled ids can be enqueued again;
     * totalEnqueued is not reset.
     */
    public void clear() {
        queue.clear();
        activeEntries.clear();
        cancelled.clear();
    }

    /**
     * Only a tracked id moves; its old entry is removed by record equality and the new one gets a
     * fresh submittedAt, so it goes behind others of the same priority and totalEnqueued counts it
     * again.
     */
    public void reprioritize(String taskId, int newPriority) {
        QueueEntry entry = activeEntries.get(taskId);
        if (entry != null) {
            queue.remove(entry);
            enqueue(taskId, newPriority);
        }
    }

    /**
     * Record equality covers all three fields, which the remove in reprioritize relies on.
     */
    private record QueueEntry(String taskId, int priority, long submittedAt) {}
}
