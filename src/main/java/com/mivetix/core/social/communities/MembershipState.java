/*
 * Membership lifecycle: joins start ACTIVE or APPLICANT, later approved, suspended or banned.
 */
package com.mivetix.core.social.communities;

public enum MembershipState {
    APPLICANT, ACTIVE, SUSPENDED, BANNED
}
