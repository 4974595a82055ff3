/*
 * Outcome of a send attempt: a success flag, the new request id or null, and a reason message.
 */
package com.mivetix.core.friendsservice;

public record FriendRequestResult(
        boolean success,
        String requestId,
        String message
) {
}
