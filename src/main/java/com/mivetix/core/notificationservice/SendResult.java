/*
 * Outcome of one send; a null message becomes an empty string.
 */
package com.mivetix.core.notificationservice;

public record SendResult(boolean success, String notificationId, String message) {
    public SendResult {
        if (message == null) message = "";
    }
}
