/*
 * Outcome of replaying a user's pending actions, with replayed and failed counts.
 */
package com.mivetix.core.cloudcontinuity;

public record ReplayResult(boolean success, int replayedActions, int failedActions, String message) {}
