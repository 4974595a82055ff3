/*
 * A notification service class that declares no fields or methods.
 */
package com.mivetix.core.notificationservice;

public class DeliveryTracker {
}
