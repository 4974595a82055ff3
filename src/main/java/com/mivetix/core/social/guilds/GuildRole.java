/*
 * Member ranks within a guild, listed from owner down to member.
 */
package com.mivetix.core.social.guilds;

public enum GuildRole {
    OWNER,
    ADMIN,
    MODERATOR,
    MEMBER
}
