package com.mivetix.core.notificationservice;

/** A pending delivery of a notification over one channel. */
public record DeliveryJob(String jobId, String notificationId, String channel, String userId,
                          String payload, int attempts, String status) {}
