/*
 * Bootstrap outcome: success flag, elapsed milliseconds and a status message.
 */
package com.mivetix.core.ios;

public record BootstrapResult(boolean success, long durationMs, String message) {}
