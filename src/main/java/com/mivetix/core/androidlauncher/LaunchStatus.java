package com.mivetix.core.androidlauncher;

/**
 * Result of a profile launch attempt.
 *
 * @param success   whether the launch succeeded
 * @param sessionId session identifier if successful
 * @param message   descriptive result message
 */
public record LaunchStatus(boolean success, String sessionId, String message) {
}
