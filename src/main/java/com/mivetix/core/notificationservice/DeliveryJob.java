/*
 * Immutable delivery job for one notification on one channel to a user, with its attempt count and
 * status.
 */
package com.mivetix.core.notificationservice;

public record DeliveryJob(String jobId, String notificationId, String channel, String userId,
                          String payload, int attempts, String status) {}
