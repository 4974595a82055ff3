/*
 * Tracks login attempts per key in a sliding one-minute window and locks the key for five minutes
 * once ten attempts fall in that window. checkRateLimit only counts; attempts enter the window
 * only through recordAttempt, so callers check the lock and the limit and then record each
 * attempt.
 */
package com.mivetix.core.authentication;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Deque;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Login policy per key: a rate limit on attempts in a time window, and a lockout once that limit is hit.
 */
public class SecurityPolicyManager {

    private static final Logger log = LoggerFactory.getLogger(SecurityPolicyManager.class);

    static final long WINDOW_MILLIS = 60_000;
    static final int MAX_ATTEMPTS = 10;
    static final long LOCKOUT_MILLIS = 5 * 60_000;

    private final ConcurrentHashMap<String, Deque<Long>> attempts = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Long> lockedUntil = new ConcurrentHashMap<>();

    public boolean isLockedOut(String key) {
        Long until = lockedUntil.get(key);
        if (until == null) return false;
        if (System.currentTimeMillis() < until) return true;
        // The expired lock is removed only if it still holds the value read, so a lock set by
        // another thread in between survives.
        lockedUntil.remove(key, until);
        return false;
    }

    public boolean checkRateLimit(String key) {
        long now = System.currentTimeMillis();
        Deque<Long> times = attempts.computeIfAbsent(key, k -> new ConcurrentLinkedDeque<>());
        // Drops attempts at or before now minus 60000 ms; at now=100000, an attempt at 40000 is
        // dropped and one at 40001 is kept.
        times.removeIf(t -> t <= now - WINDOW_MILLIS);
        if (times.size() < MAX_ATTEMPTS) return true;
        // Reaching ten sets the lock end to now plus 300000 ms, replacing any earlier end time.
        lockedUntil.put(key, now + LOCKOUT_MILLIS);
        log.warn("Key {} hit {} attempts in {} ms; locked out", key, MAX_ATTEMPTS, WINDOW_MILLIS);
        return false;
    }

    public void recordAttempt(String key) {
        attempts.computeIfAbsent(key, k -> new ConcurrentLinkedDeque<>()).add(System.currentTimeMillis());
    }
}
