package com.mivetix.core.publicapi;

/**
 * Result of a limit check: allowed flag, requests left and the window reset time in epoch
 * milliseconds.
 */
public record RateLimitStatus(boolean allowed, int remaining,
                                          long resetAtMs) {}
