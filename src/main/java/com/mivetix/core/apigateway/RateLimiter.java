/*
 * Counts requests per key in fixed time windows, with a "default" limit of 100 requests per 60000
 * ms installed at construction. checkLimit falls back to "default" for keys without their own
 * entry and counts the call. When a window has expired it stores a fresh entry under the requested
 * key. getRemainingRequests, isThrottled and getAllLimits read the same entries without counting.
 */
package com.mivetix.core.apigateway;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class RateLimiter {
    private final Map<String, LimitConfig> limits = new ConcurrentHashMap<>();

    public record RateLimitStatus(boolean allowed, int remaining, long resetAtMs) {}

    /**
     * windowStart is final, so starting a new window means making a new LimitConfig rather than
     * resetting this one.
     */
    private static class LimitConfig {
        final int maxRequests;
        final long windowMs;
        final AtomicInteger counter;
        final long windowStart;

        LimitConfig(int maxRequests, long windowMs) {
            this.maxRequests = maxRequests;
            this.windowMs = windowMs;
            this.counter = new AtomicInteger();
            this.windowStart = System.currentTimeMillis();
        }
    }

    public RateLimiter() {
        setLimit("default", 100, 60000);
    }

    public RateLimitStatus checkLimit(String key) {
        // A null key is denied with a reset one minute ahead; if "default" has been removed
        // through resetLimit, keys without their own entry are unlimited.
        if (key == null) return new RateLimitStatus(false, 0, System.currentTimeMillis() + 60000);
        LimitConfig config = limits.get(key);
        if (config == null) config = limits.get("default");
        if (config == null) return new RateLimitStatus(true, Integer.MAX_VALUE, 0);

        long now = System.currentTimeMillis();
        long elapsed = now - config.windowStart;
        // On expiry the fresh entry goes under the requested key, not "default", so a path that
        // fell back to "default" gets its own entry with the same limits from then on; this call
        // counts as the first request, so with 100 allowed it reports 99 remaining.
        if (elapsed >= config.windowMs) {
            LimitConfig newConfig = new LimitConfig(config.maxRequests, config.windowMs);
            limits.put(key, newConfig);
            newConfig.counter.incrementAndGet();
            return new RateLimitStatus(true, config.maxRequests - 1, now + config.windowMs);
        }

        // With a maximum of 100, call 100 is allowed with 0 remaining and call 101 is denied;
        // denied calls still raise the counter, and remaining stays clamped at 0.
        int used = config.counter.incrementAndGet();
        boolean allowed = used <= config.maxRequests;
        int remaining = Math.max(0, config.maxRequests - used);
        long resetAt = config.windowStart + config.windowMs;
        return new RateLimitStatus(allowed, remaining, resetAt);
    }

    public int getRemainingRequests(String key) {
        if (key == null) return 0;
        LimitConfig config = limits.get(key);
        if (config == null) config = limits.get("default");
        if (config == null) return 0;
        long now = System.currentTimeMillis();
        // An expired window reports the full quota without being reset here.
        if (now - config.windowStart >= config.windowMs) return config.maxRequests;
        return Math.max(0, config.maxRequests - config.counter.get());
    }

    public void resetLimit(String key) {
        if (key != null) limits.remove(key);
    }

    /**
     * Replaces any existing entry, which restarts its window and counter.
     */
    public void setLimit(String key, int maxRequests, long windowMs) {
        if (key == null) return;
        limits.put(key, new LimitConfig(maxRequests, windowMs));
    }

    public Map<String, RateLimitStatus> getAllLimits() {
        Map<String, RateLimitStatus> result = new ConcurrentHashMap<>();
        for (Map.Entry<String, LimitConfig> entry : limits.entrySet()) {
            LimitConfig config = entry.getValue();
            long now = System.currentTimeMillis();
            // Window expiry is not checked here, so expired entries report their last counts.
            boolean allowed = config.counter.get() <= config.maxRequests;
            int remaining = Math.max(0, config.maxRequests - config.counter.get());
            long resetAt = config.windowStart + config.windowMs;
            result.put(entry.getKey(), new RateLimitStatus(allowed, remaining, resetAt));
        }
        return result;
    }

    public boolean isThrottled(String key) {
        if (key == null) return true;
        LimitConfig config = limits.get(key);
        if (config == null) config = limits.get("default");
        if (config == null) return false;
        long now = System.currentTimeMillis();
        if (now - config.windowStart >= config.windowMs) return false;
        // True only once the counter exceeds the maximum, which takes a denied checkLimit; at
        // exactly the maximum it returns false even though the next checkLimit would be denied.
        return config.counter.get() > config.maxRequests;
    }
}
