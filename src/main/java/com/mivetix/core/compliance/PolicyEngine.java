/*
 * Holds policies by id and checks a policy's rule against a string context, returning a
 * PolicyResult that lists every unmet or malformed condition. Unknown and disabled policies fail
 * with a single explanatory message and their rule is not checked.
 */
package com.mivetix.core.compliance;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PolicyEngine {
    private static final Logger log = LoggerFactory.getLogger(PolicyEngine.class);
    private final Map<String, Policy> policies;

    public PolicyEngine() {
        this.policies = new ConcurrentHashMap<>();
    }

    public void registerPolicy(Policy policy) {
        // A policy with an existing id replaces the old one.
        policies.put(policy.id(), policy);
        log.info("Policy registered: {}", policy.id());
    }

    public PolicyResult evaluate(String policyId, Map<String, String> context) {
        Policy policy = policies.get(policyId);
        if (policy == null) {
            log.warn("Policy not found: {}", policyId);
            return new PolicyResult(policyId, false, List.of("Policy not found"), "Policy not found: " + policyId);
        }
        if (!policy.enabled()) {
            log.info("Policy disabled: {}", policyId);
            return new PolicyResult(policyId, false, List.of("Policy disabled"), "Policy is disabled");
        }
        ArrayList<String> violations = new ArrayList<>();
        // A rule is a list of key=value conditions joined by '&'; each must match the context exactly.
        String[] conditions = policy.rule().split("&");
        for (String condition : conditions) {
            // Skipping blanks lets rules with empty parts, e.g. a=1&&b=2, still evaluate; an empty
            // rule passes.
            if (condition.isBlank()) continue;
            // The limit of 2 splits on the first equals sign only, so in tier=gold=plus the
            // expected value is gold=plus.
            String[] parts = condition.split("=", 2);
            if (parts.length == 2) {
                String key = parts[0].trim();
                String expectedValue = parts[1].trim();
                String actualValue = context.get(key);
                // Matching is exact and case-sensitive after trimming, and a key missing from the
                // context counts as unmet; e.g. rule region=eu&tier=gold with region=eu and
                // tier=silver fails with one violation, Condition not met: tier=gold.
                if (actualValue == null || !actualValue.equals(expectedValue)) {
                    violations.add("Condition not met: " + condition);
                }
            } else {
                // A condition with no equals sign cannot be checked and is reported as invalid.
                violations.add("Invalid condition: " + condition);
            }
        }
        if (violations.isEmpty()) {
            log.info("Policy passed: {}", policyId);
            return new PolicyResult(policyId, true, List.of(), "Policy passed");
        }
        log.warn("Policy failed: {} - {}", policyId, violations);
        return new PolicyResult(policyId, false, violations, "Policy failed: " + String.join("; ", violations));
    }

    public List<PolicyResult> evaluateAll(Map<String, String> context) {
        ArrayList<PolicyResult> results = new ArrayList<>();
        // Results follow the map's iteration order, which ConcurrentHashMap leaves unspecified.
        for (String policyId : policies.keySet()) {
            results.add(evaluate(policyId, context));
        }
        return results;
    }

    public Policy getPolicy(String policyId) {
        return policies.get(policyId);
    }

    public void removePolicy(String policyId) {
        policies.remove(policyId);
        log.info("Policy removed: {}", policyId);
    }

    public int policyCount() {
        return policies.size();
    }
}
