package com.mivetix.core.enterprise;

/**
 * Roles a member can hold; an organization's creator gets OWNER.
 */
public enum EnterpriseRole {
    OWNER, ADMIN, MANAGER, MEMBER, VIEWER
}
