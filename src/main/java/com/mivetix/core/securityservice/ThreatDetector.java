/*
 * Builds a ThreatReport for each reported threat and stores all reports in insertion order.
 * Severity comes from the first registered rule whose pattern appears in the type or details, with
 * "low" as the default. Resolving a report replaces it with a resolved copy, which removes it from
 * getActiveThreats but keeps it in the history.
 */
package com.mivetix.core.securityservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Anomaly detection heuristics, threat reporting, and pattern matching.
 */
public class ThreatDetector {
    private static final Logger log = LoggerFactory.getLogger(ThreatDetector.class);

    /**
     * Copy-on-write lists allow rules and reports to be iterated while other threads add to them.
     */
    private final CopyOnWriteArrayList<ThreatReport> threats = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ThreatRule> rules = new CopyOnWriteArrayList<>();

    private record ThreatRule(String name, String pattern, String severity) {}

    /** Analyze a potential threat. */
    public ThreatReport analyze(String type, String details) {
        String id = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        // With no rules, or no matching rule, severity stays "low" unless the type override below
        // applies.
        String severity = "low";
        for (ThreatRule rule : rules) {
            // type must be non-null, while null details are simply skipped. Rules are tried in the
            // order they were added.
            if (type.contains(rule.pattern()) || (details != null && details.contains(rule.pattern()))) {
                // For example, with rules ("a","sql","high") then ("b","drop","medium"), details
                // "sql drop" gives "high" because the loop stops at the first match.
                severity = rule.severity();
                break;
            }
        }
        // An exact type of "critical" or "attack" overrides whatever a rule chose.
        if ("critical".equals(type) || "attack".equals(type)) severity = "critical";
        ThreatReport report = new ThreatReport(id, type, details, severity, "active", now, null);
        threats.add(report);
        log.warn("Threat detected: {} ({})", type, severity);
        return report;
    }

    /** Get all active threats. */
    public List<ThreatReport> getActiveThreats() {
        // This returns a new list holding only reports whose status is exactly "active".
        return threats.stream().filter(t -> "active".equals(t.status())).collect(Collectors.toList());
    }

    /** Resolve a threat. */
    public boolean resolveThreat(String threatId) {
        for (int i = 0; i < threats.size(); i++) {
            ThreatReport t = threats.get(i);
            if (t.threatId().equals(threatId)) {
                // The matching entry is replaced in place with a resolved copy, so its position in
                // the history stays the same.
                threats.set(i, new ThreatReport(t.threatId(), t.type(), t.details(), t.severity(),
                    "resolved", t.detectedAt(), System.currentTimeMillis()));
                log.info("Resolved threat {}", threatId);
                // Only the first report with this id is resolved. An id that matches nothing
                // returns false.
                return true;
            }
        }
        return false;
    }

    /** Get threat history (first N, oldest first). */
    public List<ThreatReport> getThreatHistory(int limit) {
        // This returns the first limit reports in insertion order, resolved ones included. A
        // negative limit makes Stream.limit throw IllegalArgumentException.
        return threats.stream().limit(limit).collect(Collectors.toList());
    }

    /** Add a detection rule. */
    public void addRule(String name, String pattern, String severity) {
        // Rules are appended, so a rule added later is only consulted when no earlier rule
        // matches.
        rules.add(new ThreatRule(name, pattern, severity));
        log.info("Added threat rule: {}", name);
    }
}
