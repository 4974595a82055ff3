/*
 * One queued delivery of a notification to a single device token.
 */
package com.mivetix.core.wearables;

public record WearableDelivery(String deliveryId, String notificationId, String deviceToken, String status, long queuedAt, long deliveredAt, String errorMessage) {}
