/*
 * States a relationship record can be in, from none to blocked.
 */
package com.mivetix.core.social.friends;

public enum RelationshipStatus {
    NONE,
    PENDING_INCOMING,
    PENDING_OUTGOING,
    FRIEND,
    BLOCKED
}
