package com.mivetix.core.notificationservice;

/** Tracks the outcome of deliveries (no member is used yet). */
public class DeliveryTracker {
}
