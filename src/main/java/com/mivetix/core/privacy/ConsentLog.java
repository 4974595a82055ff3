/*
 * One immutable consent change: user, purpose, granted flag and timestamp.
 */
package com.mivetix.core.privacy;

public record ConsentLog(String userId, String purpose, boolean granted, long timestamp) {}
