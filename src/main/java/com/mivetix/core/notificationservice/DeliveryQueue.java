package com.mivetix.core.notificationservice;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/** Holds delivery jobs waiting to be sent. */
public class DeliveryQueue {

    private final Queue<DeliveryJob> jobs = new ConcurrentLinkedQueue<>();

    /** Adds a job to the end of the queue; returns whether it was added. */
    public boolean enqueue(DeliveryJob job) {
        return job != null && jobs.offer(job);
    }
}
