/*
 * Visibility options for a party, which starts out PRIVATE.
 */
package com.mivetix.core.social.parties;

public enum PartyVisibility {
    PUBLIC,
    FRIENDS_ONLY,
    PRIVATE
}
