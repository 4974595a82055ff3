/*
 * Tracks which build is deployed in each of four named environments and keeps a list of every
 * promotion and rollback result. promote overwrites an environment's current deployment with a new
 * live record. rollback replaces that record with a rolled_back copy of the same build and
 * version, so no earlier deployment is restored.
 */
package com.mivetix.core.cicd;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EnvironmentPromoter {

    private static final Logger log = LoggerFactory.getLogger(EnvironmentPromoter.class);

    /**
     * Grows with each promotion and rollback and is not trimmed.
     */
    private final CopyOnWriteArrayList<PromotionResult> history = new CopyOnWriteArrayList<>();
    private final ConcurrentHashMap<String, DeploymentRecord> currentDeployments = new ConcurrentHashMap<>();

    public PromotionResult promote(String buildId, String environment) {
        if (!validateEnvironment(environment)) {
            return new PromotionResult(false, buildId, environment, "Invalid environment: " + environment);
        }
        long now = System.currentTimeMillis();
        // The version is 1.0. plus the last three digits of the millisecond time, so a time ending
        // in 123 gives 1.0.123.
        DeploymentRecord dep = new DeploymentRecord(buildId, environment, "live", now, "1.0." + now % 1000);
        currentDeployments.put(environment, dep);
        PromotionResult result = new PromotionResult(true, buildId, environment, "Promoted to " + environment);
        history.add(result);
        log.info("Promoted build {} to {}", new Object[]{buildId, environment});
        return result;
    }

    public boolean rollback(String environment) {
        DeploymentRecord current = currentDeployments.get(environment);
        if (current == null) {
            log.warn("No deployment found for {}", new Object[]{environment});
            return false;
        }
        long now = System.currentTimeMillis();
        DeploymentRecord rolledBack = new DeploymentRecord(
                current.buildId(), environment, "rolled_back", now, current.version());
        currentDeployments.put(environment, rolledBack);
        // Rollbacks are stored with success false, which tells them apart from promotions in the
        // history.
        PromotionResult result = new PromotionResult(false, current.buildId(), environment,
                "Rolled back from " + environment);
        history.add(result);
        log.info("Rolled back deployment for {}", new Object[]{environment});
        return true;
    }

    public DeploymentRecord getCurrentDeployment(String environment) {
        return currentDeployments.get(environment);
    }

    public List<PromotionResult> getPromotionHistory() {
        return List.copyOf(history);
    }

    public boolean validateEnvironment(String environment) {
        // Names are matched exactly and case-sensitively, so Prod is rejected.
        return environment != null && !environment.isBlank()
                && (environment.equals("dev")
                    || environment.equals("staging")
                    || environment.equals("prod")
                    || environment.equals("qa"));
    }
}
