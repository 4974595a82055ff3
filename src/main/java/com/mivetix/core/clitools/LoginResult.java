/*
 * Whether login worked, plus token, user id and message.
 */
package com.mivetix.core.clitools;

public record LoginResult(boolean success, String token, String userId, String message) {}
