/*
 * Roles a party member can hold, stored on each member entry.
 */
package com.mivetix.core.social.parties;

public enum PartyRole {
    LEADER,
    MODERATOR,
    MEMBER
}
