package com.mivetix.core.social.presence;

/**
 * Controls which parts of a user's presence are visible to others.
 *
 * @param showStatus whether the user's online status is visible
 * @param showActivity whether the user's current activity is visible
 * @param showDevice whether the user's device info is visible
 * @param showSession whether the user's active session is visible
 */
public record VisibilityPolicy(
    boolean showStatus,
    boolean showActivity,
    boolean showDevice,
    boolean showSession
) {
    /** Default policy: everything visible. */
    public static final VisibilityPolicy EVERYONE = new VisibilityPolicy(true, true, true, true);

    /** Policy: status and activity visible, device and session hidden. */
    public static final VisibilityPolicy FRIENDS_ONLY = new VisibilityPolicy(true, true, false, false);

    /** Policy: nothing visible (invisible). */
    public static final VisibilityPolicy PRIVATE = new VisibilityPolicy(false, false, false, false);
}
