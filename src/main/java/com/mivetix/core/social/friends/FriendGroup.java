/*
 * Immutable value holding a friend group's id, name and description.
 */
package com.mivetix.core.social.friends;

public record FriendGroup(
        String id,
        String name,
        String description) {
}
