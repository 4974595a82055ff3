package com.mivetix.core.social.presence;

/**
 * Represents the online status of a user in the social system.
 */
public enum PresenceStatus {
    ONLINE,
    AWAY,
    BUSY,
    INVISIBLE,
    OFFLINE
}
