/*
 * User id, username, role and email of a user.
 */
package com.mivetix.core.clitools;

public record UserInfo(String userId, String username, String role, String email) {}
