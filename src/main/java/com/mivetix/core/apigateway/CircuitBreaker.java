/*
 * Runs an operation for a named service through a three-state breaker kept in a per-service record
 * created on first use. An exception from the operation counts as a failure and becomes a 502
 * response; reaching the failure threshold opens the breaker, and while open, calls return 503
 * without running the operation. After the reset timeout the next call moves it to half-open and
 * runs; a success there closes it and clears the failure count. getState, getMetrics and
 * resetBreaker read or clear the same records and treat unknown services as closed.
 */
package com.mivetix.core.apigateway;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

public class CircuitBreaker {
    private static final Logger log = LoggerFactory.getLogger(CircuitBreaker.class);
    private static final String STATE_CLOSED = "CLOSED";
    private static final String STATE_OPEN = "OPEN";
    private static final String STATE_HALF_OPEN = "HALF_OPEN";
    private final Map<String, BreakerState> breakers = new ConcurrentHashMap<>();

    /**
     * Defaults: opens at 5 failures and stays open for 30000 ms after the last failure; state is
     * volatile so other threads see transitions, and the counters are atomics.
     */
    private static class BreakerState {
        volatile String state = STATE_CLOSED;
        final AtomicInteger successCount = new AtomicInteger();
        final AtomicInteger failureCount = new AtomicInteger();
        final AtomicLong lastFailureTime = new AtomicLong();
        int failureThreshold = 5;
        long resetTimeoutMs = 30000;
    }

    public record BreakerMetrics(String state, long successCount, long failureCount, long lastFailureTime) {}

    /**
     * computeIfAbsent makes concurrent first calls for one service share a single record.
     */
    private BreakerState getOrCreate(String serviceName) {
        return breakers.computeIfAbsent(serviceName, k -> new BreakerState());
    }

    public GatewayResponse call(String serviceName, Supplier<GatewayResponse> operation) {
        if (serviceName == null || operation == null) return new GatewayResponse(500, Map.of(), "Invalid arguments", 0L);
        BreakerState state = getOrCreate(serviceName);
        if (STATE_OPEN.equals(state.state)) {
            long now = System.currentTimeMillis();
            // Example: last failure at 1000 with a 30000 timeout; a call at 31000 is still
            // rejected because the gap is not greater than the timeout, while a call at 31001 goes
            // half-open.
            if (now - state.lastFailureTime.get() > state.resetTimeoutMs) {
                state.state = STATE_HALF_OPEN;
                log.debug("Circuit breaker half-open for: {}", serviceName);
            } else {
                log.warn("Circuit breaker open for: {}", serviceName);
                return new GatewayResponse(503, Map.of(), "Service " + serviceName + " is circuit-broken", 0L);
            }
        }
        try {
            GatewayResponse response = operation.get();
            // Successes while closed leave failureCount untouched, so failures build up across
            // successes until a half-open success or resetBreaker clears them.
            state.successCount.incrementAndGet();
            if (STATE_HALF_OPEN.equals(state.state)) {
                state.state = STATE_CLOSED;
                state.failureCount.set(0);
                log.info("Circuit breaker closed for: {}", serviceName);
            }
            return response;
        } catch (Exception e) {
            state.failureCount.incrementAndGet();
            state.lastFailureTime.set(System.currentTimeMillis());
            // failureCount is cleared only on closing, so a failed half-open call already holds at
            // least 5 failures and reopens at once (for example 5 becomes 6); the new
            // lastFailureTime restarts the timeout.
            if (state.failureCount.get() >= state.failureThreshold) {
                state.state = STATE_OPEN;
                log.error("Circuit breaker opened for: {}", serviceName);
            }
            return new GatewayResponse(502, Map.of(), "Bad gateway: " + e.getMessage(), 0L);
        }
    }

    /**
     * Null or unknown names report CLOSED without creating a record, unlike call.
     */
    public String getState(String serviceName) {
        if (serviceName == null) return STATE_CLOSED;
        BreakerState state = breakers.get(serviceName);
        return state != null ? state.state : STATE_CLOSED;
    }

    /**
     * Unknown names are ignored, and no record is created for them.
     */
    public void resetBreaker(String serviceName) {
        if (serviceName == null) return;
        BreakerState state = breakers.get(serviceName);
        if (state != null) {
            state.state = STATE_CLOSED;
            state.successCount.set(0);
            state.failureCount.set(0);
            state.lastFailureTime.set(0);
            log.info("Circuit breaker reset for: {}", serviceName);
        }
    }

    public BreakerMetrics getMetrics(String serviceName) {
        if (serviceName == null) return new BreakerMetrics(STATE_CLOSED, 0, 0, 0L);
        BreakerState state = breakers.get(serviceName);
        if (state == null) return new BreakerMetrics(STATE_CLOSED, 0, 0, 0L);
        return new BreakerMetrics(state.state, state.successCount.get(), state.failureCount.get(), state.lastFailureTime.get());
    }
}
