/*
 * Outcome of processing one queued delivery; deliveryId is null when nothing was pending.
 */
package com.mivetix.core.wearables;

public record DeliveryResult(String deliveryId, boolean success, long timestamp, String errorMessage) {}
