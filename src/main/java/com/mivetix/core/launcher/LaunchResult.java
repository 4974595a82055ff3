/*
 * Outcome of PrimaryManager.launch: success flag, generated process id or null, and message.
 */
package com.mivetix.core.launcher;

public record LaunchResult(
    boolean success,
    String processId,
    String message
) {}
