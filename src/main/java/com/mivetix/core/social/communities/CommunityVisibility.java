/*
 * How users join; only PUBLIC admits new users as active.
 */
package com.mivetix.core.social.communities;

public enum CommunityVisibility {
    PUBLIC, INVITE_ONLY, APPROVAL_REQUIRED, PRIVATE
}
