/*
 * Visibility levels a guild can have, from public to private.
 */
package com.mivetix.core.social.guilds;

public enum GuildVisibility {
    PUBLIC,
    FRIENDS_ONLY,
    INVITE_ONLY,
    PRIVATE
}
