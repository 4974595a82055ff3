/*
 * Keeps moderation cases in memory, keyed by case id. createCase opens a case from a report.
 * assign and updateStatus each replace the stored case with a new copy that has a fresh updatedAt.
 * The query methods filter a snapshot of the current cases by exact status or by moderator.
 */
package com.mivetix.core.moderation;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CaseManager {
    private static final Logger log = LoggerFactory.getLogger(CaseManager.class);
    private final Map<String, ModerationCase> cases = new ConcurrentHashMap<>();

    public ModerationCase createCase(Report report) {
        var now = System.currentTimeMillis();
        // The case id is the report id, so the case can later be found from the report. Creating a
        // case for the same report again replaces the earlier case. A new case starts OPEN, with
        // no moderator.
        var mc = new ModerationCase(report.id(), report.id(), "OPEN", null, now, now);
        cases.put(report.id(), mc);
        log.info("Created case {} for report {}", report.id(), report.id());
        return mc;
    }

    public void assign(String caseId, String moderatorId) {
        var existing = cases.get(caseId);
        // An unknown case id is ignored silently; nothing is created and nothing signals the miss.
        if (existing != null) {
            cases.put(caseId, new ModerationCase(caseId, existing.reportId(), existing.status(),
                    moderatorId, existing.createdAt(), System.currentTimeMillis()));
            log.info("Assigned case {} to moderator {}", caseId, moderatorId);
        }
    }

    public void updateStatus(String caseId, String status) {
        var existing = cases.get(caseId);
        if (existing != null) {
            // Keeps the moderator and createdAt and bumps only updatedAt. The status is free text,
            // so any string is accepted.
            cases.put(caseId, new ModerationCase(caseId, existing.reportId(), status,
                    existing.moderatorId(), existing.createdAt(), System.currentTimeMillis()));
            log.info("Updated case {} status to {}", caseId, status);
        }
    }

    public ModerationCase getCase(String caseId) {
        return cases.get(caseId);
    }

    public List<ModerationCase> getAllCases() {
        return List.copyOf(cases.values());
    }

    public List<ModerationCase> getCasesByStatus(String status) {
        return cases.values().stream()
                .filter(c -> c.status().equals(status))
                .collect(java.util.stream.Collectors.toList());
    }

    public List<ModerationCase> getCasesByModerator(String moderatorId) {
        return cases.values().stream()
                .filter(c -> moderatorId.equals(c.moderatorId()))
                .collect(java.util.stream.Collectors.toList());
    }

    public int caseCount() {
        return cases.size();
    }
}
