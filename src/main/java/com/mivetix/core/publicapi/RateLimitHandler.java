/*
 * Applies fixed-window rate limits per API key. Each key with a configured limit counts its
 * requests and restarts the count once its window has elapsed. Keys without a limit are reported
 * as allowed with unlimited remaining. The endpoint argument is not used, so one counter covers
 * every path for a key.
 */
package com.mivetix.core.publicapi;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class RateLimitHandler {
    /**
     * Holds the limit for one key and the live state of its window; the window starts when the
     * entry is created.
     */
    private static class RateLimitEntry {
        final int maxRequests;
        final long windowMs;
        final AtomicInteger counter = new AtomicInteger(0);
        final AtomicLong windowStart = new AtomicLong(System.currentTimeMillis());

        RateLimitEntry(int maxRequests, long windowMs) {
            this.maxRequests = maxRequests;
            this.windowMs = windowMs;
        }
    }

    private final ConcurrentMap<String, RateLimitEntry> limits = new ConcurrentHashMap<>();

    public RateLimitStatus checkLimit(String apiKey, String endpoint) {
        RateLimitEntry entry = limits.get(apiKey);
        if (entry == null) {
            return new RateLimitStatus(true, Integer.MAX_VALUE, 0);
        }

        long now = System.currentTimeMillis();
        long windowStart = entry.windowStart.get();

        // Reset if window expired
        if (now - windowStart >= entry.windowMs) {
            // The window has expired, so restart it at the current time and clear the count before
            // this request is counted.
            entry.windowStart.set(now);
            entry.counter.set(0);
        }

        // Every call counts, including refused ones. With a maximum of 3, calls one to three are
        // allowed with 2, 1 and 0 remaining; the fourth call reaches a used count of 4 and is
        // refused with 0 remaining.
        int used = entry.counter.incrementAndGet();
        int remaining = Math.max(0, entry.maxRequests - used);
        boolean allowed = used <= entry.maxRequests;
        // Reset time is the start of the current window plus its length.
        long resetAt = entry.windowStart.get() + entry.windowMs;

        return new RateLimitStatus(allowed, remaining, resetAt);
    }

    /**
     * Works like checkLimit but does not count a request. It can still restart an expired window.
     */
    public int getRemaining(String apiKey) {
        RateLimitEntry entry = limits.get(apiKey);
        if (entry == null) return Integer.MAX_VALUE;

        long now = System.currentTimeMillis();
        long windowStart = entry.windowStart.get();

        if (now - windowStart >= entry.windowMs) {
            entry.windowStart.set(now);
            entry.counter.set(0);
        }

        return Math.max(0, entry.maxRequests - entry.counter.get());
    }

    /**
     * Clears the count and starts a new window now; unknown keys are ignored.
     */
    public void resetLimit(String apiKey) {
        RateLimitEntry entry = limits.get(apiKey);
        if (entry != null) {
            entry.counter.set(0);
            entry.windowStart.set(System.currentTimeMillis());
        }
    }

    /**
     * Replaces any existing limit for the key, which also discards its current count and window.
     */
    public void setLimit(String apiKey, int maxRequests, long windowMs) {
        limits.put(apiKey, new RateLimitEntry(maxRequests, windowMs));
    }
}
