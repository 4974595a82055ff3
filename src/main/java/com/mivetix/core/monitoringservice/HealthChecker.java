/*
 * Runs registered health-check suppliers per service name and caches each outcome, restamped with
 * the measured latency and check time. Asking about a name with no check produces and caches an
 * "unknown" status. isHealthy reads only the cache, so it reflects the last check that ran rather
 * than running a new one.
 */
package com.mivetix.core.monitoringservice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public class HealthChecker {

    private final Map<String, Supplier<HealthStatus>> checks = new ConcurrentHashMap<>();
    private final Map<String, HealthStatus> lastResults = new ConcurrentHashMap<>();

    public void registerCheck(String serviceName,
                              Supplier<HealthStatus> check) {
        if (serviceName == null || check == null) return;
        checks.put(serviceName, check);
    }

    public void unregisterCheck(String serviceName) {
        if (serviceName == null) return;
        checks.remove(serviceName);
        lastResults.remove(serviceName);
    }

    public HealthStatus check(String serviceName) {
        if (serviceName == null) return null;
        Supplier<HealthStatus> check = checks.get(serviceName);
        if (check == null) {
            HealthStatus unknown = new HealthStatus(
                    serviceName, "unknown", 0,
                    System.currentTimeMillis(), "No check registered");
            // Because it is cached, the unknown result later shows up in checkAll's output until
            // unregisterCheck removes it.
            lastResults.put(serviceName, unknown);
            return unknown;
        }
        long start = System.nanoTime();
        // The supplier must return a non-null status; its own serviceName and message are kept,
        // even if they differ from the key used here.
        HealthStatus result = check.get();
        // Integer division truncates, so a check taking 1.9 ms reports 1.
        long latencyMs = (System.nanoTime() - start) / 1_000_000;
        HealthStatus timedResult = new HealthStatus(
                result.serviceName(), result.status(), latencyMs,
                System.currentTimeMillis(), result.message());
        lastResults.put(serviceName, timedResult);
        return timedResult;
    }

    public Map<String, HealthStatus> checkAll() {
        for (String serviceName : checks.keySet()) {
            check(serviceName);
        }
        // The copy includes every cached entry, including unknown results for names that have no
        // check.
        return Map.copyOf(lastResults);
    }

    public HealthStatus getLastCheck(String serviceName) {
        if (serviceName == null) return null;
        return lastResults.get(serviceName);
    }

    public boolean isHealthy(String serviceName) {
        if (serviceName == null) return false;
        HealthStatus status = lastResults.get(serviceName);
        return status != null && "healthy".equals(status.status());
    }
}
