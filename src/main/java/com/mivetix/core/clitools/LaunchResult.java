/*
 * Whether a launch worked, its process id and a message.
 */
package com.mivetix.core.clitools;

public record LaunchResult(boolean success, String processId, String message) {}
