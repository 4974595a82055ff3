/*
 * Immutable snapshot of a friend request; RequestManager replaces the whole record when its status
 * changes.
 */
package com.mivetix.core.friendsservice;

public record FriendRequest(
        String id,
        String fromUserId,
        String toUserId,
        String status,
        long createdAt
) {
}
