/*
 * Outcome of one bootstrap run: success flag, elapsed milliseconds and a readable message.
 */
package com.mivetix.core.steamdeck;

public record BootstrapResult(boolean success, long durationMs, String message) {}
