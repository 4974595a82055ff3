/*
 * Roles a member can hold; joining assigns MEMBER or APPLICANT.
 */
package com.mivetix.core.social.communities;

public enum CommunityRole {
    OWNER, ADMIN, MODERATOR, MEMBER, APPLICANT
}
