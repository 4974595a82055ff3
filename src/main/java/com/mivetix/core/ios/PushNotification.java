/*
 * Received notification: id, title, body, raw payload data and receipt time.
 */
package com.mivetix.core.ios;

import java.util.Map;

public record PushNotification(String id, String title, String body, Map<String, String> data, long receivedAt) {}
