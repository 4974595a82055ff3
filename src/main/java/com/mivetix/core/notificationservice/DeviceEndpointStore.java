package com.mivetix.core.notificationservice;

/** Store of the users' device endpoints for push delivery (no member is used yet). */
public class DeviceEndpointStore {
}
