/*
 * Holds pending wearable deliveries in a lock-free FIFO queue, and keeps failed ones in a separate
 * map. enqueue wraps each notification and token pair in a "queued" WearableDelivery with a
 * sequential del_ id, and it always returns true. processNext takes the head of the queue and
 * reports it as delivered. When nothing is pending, it reports "queue empty" with a null id.
 */
package com.mivetix.core.wearables;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

public class DeliveryQueue {
    private final ConcurrentLinkedQueue<WearableDelivery> queue = new ConcurrentLinkedQueue<>();
    private final ConcurrentHashMap<String, WearableDelivery> failedDeliveries = new ConcurrentHashMap<>();
    /**
     * Starts at 1, so the first id is del_1; getAndIncrement is atomic, so concurrent enqueues get
     * distinct ids.
     */
    private final AtomicLong counter = new AtomicLong(1);

    public boolean enqueue(String notificationId, String deviceToken) {
        String deliveryId = "del_" + counter.getAndIncrement();
        WearableDelivery delivery = new WearableDelivery(deliveryId, notificationId, deviceToken, "queued", System.currentTimeMillis(), 0, null);
        queue.offer(delivery);
        return true;
    }

    public DeliveryResult processNext() {
        WearableDelivery delivery = queue.poll();
        // A null deliveryId marks the empty case; WearableManager checks it before counting
        // outcomes.
        if (delivery == null) return new DeliveryResult(null, false, System.currentTimeMillis(), "queue empty");

        // Simulate delivery
        long now = System.currentTimeMillis();
        return new DeliveryResult(delivery.deliveryId(), true, now, null);
    }

    /**
     * ConcurrentLinkedQueue.size walks the whole queue, so the cost grows with the queue's length.
     */
    public int getPendingCount() { return queue.size(); }

    public List<WearableDelivery> getFailedDeliveries() {
        return new ArrayList<>(failedDeliveries.values());
    }

    public int retryFailed() {
        // Returns the number of entries that were in the map just before it was cleared.
        int count = failedDeliveries.size();
        failedDeliveries.clear();
        return count;
    }

    public void clearQueue() {
        queue.clear();
        failedDeliveries.clear();
    }
}
