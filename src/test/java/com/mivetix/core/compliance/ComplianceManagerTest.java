/*
 * Exercises policy evaluation, violation tracking, audit logging and evidence collection through
 * the bootstrapped `ComplianceManager` and its diagnostics. A policy condition is a list of
 * key=value clauses joined by "&", and each clause is checked against the context map. A failed
 * evaluation records a violation that carries the policy's severity. Diagnostics keep running
 * totals across tests, so the report is compared against a snapshot taken first; ids start with
 * "comp-test-".
 */
package com.mivetix.core.compliance;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class ComplianceManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static ComplianceManager cm() { return Hero.services().resolve(ComplianceManager.class); }

    @Test
    void evaluationRecordsViolationsWithThePolicySeverity() {
        ComplianceReport before = cm().getDiagnostics().generateReport();
        // The condition holds two clauses, and both must match the context for the policy to pass.
        cm().registerPolicy(new Policy("comp-test-age", "Age", "privacy", "age_verified=true&region=EU", "high", true));
        assertTrue(cm().evaluatePolicy("comp-test-age", Map.of("age_verified", "true", "region", "EU")).passed());
        PolicyResult failed = cm().evaluatePolicy("comp-test-age", Map.of("age_verified", "false", "region", "EU"));
        // Each violation names the clause that failed; here only the age clause fails, because the
        // region clause matches.
        assertEquals(List.of("Condition not met: age_verified=true"), failed.violations());
        List<Violation> v = cm().getViolations("comp-test-age");
        assertEquals(1, v.size());
        assertEquals("high", v.get(0).severity());
        // Any recorded violation makes the overall status non-compliant.
        assertEquals("non-compliant", cm().getComplianceStatus().overallStatus());
        ComplianceReport r = Hero.services().resolve(ComplianceDiagnostics.class).generateReport();
        // One pass and one fail add two evaluations, of which one passed and one is a violation.
        assertEquals(before.totalEvaluations() + 2, r.totalEvaluations());
        assertEquals(before.passedEvaluations() + 1, r.passedEvaluations());
        assertEquals(before.totalViolations() + 1, r.totalViolations());
    }

    @Test
    void unknownMalformedAndDisabledPoliciesFail() {
        assertEquals(List.of("Policy not found"), cm().evaluatePolicy("comp-test-none", Map.of()).violations());
        cm().registerPolicy(new Policy("comp-test-bad", "Bad", "x", "region", "low", true));
        // A clause without "=" cannot be parsed and is reported as an invalid condition.
        assertEquals(List.of("Invalid condition: region"), cm().evaluatePolicy("comp-test-bad", Map.of("region", "EU")).violations());
        // An invalid condition is still recorded as a violation, with the policy's own severity.
        assertEquals("low", cm().getViolations("comp-test-bad").get(0).severity());
        cm().registerPolicy(new Policy("comp-test-off", "Off", "x", "a=b", "high", false));
        // A disabled policy fails even when its context would otherwise match.
        assertEquals(List.of("Policy disabled"), cm().evaluatePolicy("comp-test-off", Map.of("a", "b")).violations());
    }

    @Test
    void auditEventsAreKeptPerEntity() {
        AuditRecord a = cm().recordAuditEvent("admin", "update", "comp-test-ent", "changed");
        cm().recordAuditEvent("admin", "delete", "comp-test-other", "gone");
        // The audit trail returns only the records for the requested entity.
        assertEquals(List.of(a), cm().getAuditTrail("comp-test-ent"));
        assertEquals("update", a.action());
    }

    @Test
    void evidenceIsCollectedPerEntityAndDeleted() {
        EvidenceCollector ec = Hero.services().resolve(EvidenceCollector.class);
        EvidenceBundle b1 = ec.collect("comp-test-ev", "log", Map.of("k", "v"));
        EvidenceBundle b2 = ec.collect("comp-test-ev", "screenshot", Map.of());
        assertEquals(List.of(b1, b2), ec.getEvidenceForEntity("comp-test-ev"));
        assertTrue(ec.deleteEvidence(b1.id()));
        assertNull(ec.getEvidence(b1.id()));
        // Deleting one bundle leaves the other listed for the entity, and a second delete returns
        // false.
        assertEquals(List.of(b2), ec.getEvidenceForEntity("comp-test-ev"));
        assertFalse(ec.deleteEvidence(b1.id()));
    }
}
