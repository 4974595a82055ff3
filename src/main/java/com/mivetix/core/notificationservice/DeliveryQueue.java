/*
 * Unbounded, thread-safe first-in-first-out queue of delivery jobs.
 */
package com.mivetix.core.notificationservice;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DeliveryQueue {

    private final Queue<DeliveryJob> jobs = new ConcurrentLinkedQueue<>();

    public boolean enqueue(DeliveryJob job) {
        // A null job is refused with false; otherwise offer on this unbounded queue returns true.
        return job != null && jobs.offer(job);
    }
}
