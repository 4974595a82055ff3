/*
 * How users may register; kept on each EventRecord as registrationPolicy.
 */
package com.mivetix.core.social.events;

public enum RegistrationPolicy {
    PUBLIC, INVITE_ONLY, APPROVAL_REQUIRED, TEAM_BASED
}
