/*
 * Keeps policies in memory by UUID and checks them for compliance. Policies are created active,
 * and updatePolicy swaps in a copy with new rules that keeps the active flag. Evaluation does not
 * parse the rules text: a policy is compliant only when it is active and its rules are non-blank.
 * evaluateAll and getViolations both scan every stored policy and evaluate those whose
 * organization id matches.
 */
package com.mivetix.core.enterpriseedition;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PolicyEngine {
    private static final Logger log = LoggerFactory.getLogger(PolicyEngine.class);
    private final Map<String, PolicyRecord> policies = new ConcurrentHashMap<>();

    public PolicyRecord createPolicy(String organizationId, String name, String rules) {
        String id = UUID.randomUUID().toString();
        PolicyRecord record = new PolicyRecord(id, organizationId, name, rules, Instant.now(), true);
        policies.put(id, record);
        log.info("Policy created: {} for organization {}", id, organizationId);
        return record;
    }

    public PolicyRecord getPolicy(String policyId) { return policies.get(policyId); }

    public PolicyRecord updatePolicy(String policyId, String rules) {
        PolicyRecord existing = policies.get(policyId);
        if (existing == null) return null;
        PolicyRecord updated = new PolicyRecord(policyId, existing.organizationId(), existing.name(), rules, existing.createdAt(), existing.active());
        policies.put(policyId, updated);
        log.info("Policy updated: {}", policyId);
        return updated;
    }

    /**
     * Returns null for an unknown id. Example: an inactive policy with blank rules gets two
     * violations and is non-compliant, while an active one with any non-blank rules gets none.
     */
    public PolicyResult evaluatePolicy(String policyId) {
        PolicyRecord policy = policies.get(policyId);
        if (policy == null) return null;

        List<String> violations = new ArrayList<>();
        if (!policy.active()) {
            violations.add("Policy is inactive");
        }
        // isBlank treats whitespace-only rules as empty, so "  " counts as no rules.
        if (policy.rules() == null || policy.rules().isBlank()) {
            violations.add("Policy has no rules defined");
        }

        boolean compliant = violations.isEmpty();
        return new PolicyResult(policyId, policy.name(), compliant, violations, Instant.now());
    }

    public List<PolicyResult> evaluateAll(String organizationId) {
        List<PolicyResult> results = new ArrayList<>();
        // Order follows map iteration, not creation time; an organization with no policies yields
        // an empty list.
        for (PolicyRecord policy : policies.values()) {
            if (policy.organizationId().equals(organizationId)) {
                results.add(evaluatePolicy(policy.policyId()));
            }
        }
        return results;
    }

    /**
     * Flattens the messages of failing policies without their ids, so two failing policies that
     * each have both problems give four strings.
     */
    public List<String> getViolations(String organizationId) {
        List<String> allViolations = new ArrayList<>();
        for (PolicyRecord policy : policies.values()) {
            if (policy.organizationId().equals(organizationId)) {
                PolicyResult result = evaluatePolicy(policy.policyId());
                // evaluatePolicy returns null if the policy was removed between the scan and the
                // lookup, hence the check.
                if (result != null && !result.compliant()) {
                    allViolations.addAll(result.violations());
                }
            }
        }
        return allViolations;
    }

    Map<String, PolicyRecord> getPolicies() { return policies; }
}
