/*
 * Front for compliance checks. It registers policies in a PolicyEngine, evaluates them against a
 * context map, turns each failed evaluation into a stored Violation, and records audit events in
 * an AuditTrail. Every evaluation and audit event is also counted in ComplianceDiagnostics, and
 * getComplianceStatus sums up policies, violations and audit records.
 */
package com.mivetix.core.compliance;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ComplianceManager {
    private static final Logger log = LoggerFactory.getLogger(ComplianceManager.class);
    private final PolicyEngine policyEngine;
    private final AuditTrail auditTrail;
    private final EvidenceCollector evidenceCollector;
    private final ComplianceDiagnostics diagnostics;
    /**
     * Violations per policy id; this class only adds to these lists, so they build up across
     * evaluations.
     */
    private final Map<String, List<Violation>> violations;

    public ComplianceManager() {
        this.policyEngine = new PolicyEngine();
        this.auditTrail = new AuditTrail();
        this.evidenceCollector = new EvidenceCollector();
        this.diagnostics = new ComplianceDiagnostics();
        this.violations = new ConcurrentHashMap<>();
    }

    public void registerPolicy(Policy policy) {
        policyEngine.registerPolicy(policy);
        log.info("Compliance policy registered: {}", policy.id());
    }

    public PolicyResult evaluatePolicy(String policyId, Map<String, String> context) {
        PolicyResult result = policyEngine.evaluate(policyId, context);
        // Unknown and disabled policies also come back as failed, so they too produce a violation.
        if (!result.passed()) {
            Policy policy = policyEngine.getPolicy(policyId);
            // The rule field takes the first failure message, e.g. Condition not met: tier=gold,
            // or policy_failed when the result lists none; severity falls back to medium when the
            // policy is not registered.
            Violation violation = new Violation(
                UUID.randomUUID().toString(),
                policyId,
                result.violations().isEmpty() ? "policy_failed" : result.violations().get(0),
                policy != null ? policy.severity() : "medium",
                context.toString(),
                System.currentTimeMillis()
            );
            violations.computeIfAbsent(policyId, k -> new CopyOnWriteArrayList<>()).add(violation);
            diagnostics.recordViolation();
        }
        diagnostics.recordEvaluation(result.passed());
        return result;
    }

    public List<Violation> getViolations(String policyId) {
        return violations.getOrDefault(policyId, List.of());
    }

    public List<AuditRecord> getAuditTrail(String entityId) {
        return auditTrail.getRecords(entityId);
    }

    public AuditRecord recordAuditEvent(String actor, String action, String entity, String details) {
        diagnostics.recordAuditEvent();
        return auditTrail.record(actor, action, entity, details);
    }

    public ComplianceDiagnostics getDiagnostics() {
        return diagnostics;
    }

    public StatusReport getComplianceStatus() {
        int totalPolicies = policyEngine.policyCount();
        // Counts every stored violation, e.g. two on one policy and one on another give 3, so
        // status is compliant only while no evaluation has failed.
        int activeViolations = violations.values().stream().mapToInt(List::size).sum();
        int totalAuditRecords = auditTrail.recordCount();
        String overallStatus = activeViolations == 0 ? "compliant" : "non-compliant";
        return new StatusReport(totalPolicies, activeViolations, totalAuditRecords, overallStatus);
    }
}
