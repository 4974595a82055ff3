/*
 * Coordinates the report, case, enforcement and appeal managers and feeds counts into the
 * diagnostics. A submitted report becomes a case with the same id. An action or appeal finds the
 * reported user by going from case to report to targetId. getCaseStats counts cases by scanning
 * them once for each status.
 */
package com.mivetix.core.moderation;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;

public class ModerationManager {
    private static final Logger log = LoggerFactory.getLogger(ModerationManager.class);

    private final CaseManager caseManager;
    private final ReportManager reportManager;
    private final EnforcementManager enforcementManager;
    private final AppealManager appealManager;
    private final ModerationDiagnostics diagnostics;

    public ModerationManager(CaseManager caseManager, ReportManager reportManager,
                             EnforcementManager enforcementManager, AppealManager appealManager,
                             ModerationDiagnostics diagnostics) {
        this.caseManager = caseManager;
        this.reportManager = reportManager;
        this.enforcementManager = enforcementManager;
        this.appealManager = appealManager;
        this.diagnostics = diagnostics;
    }

    public void submitReport(Report report) {
        // The report is stored before the case, so later reportedUser lookups can find it.
        reportManager.submitReport(report);
        var mc = caseManager.createCase(report);
        diagnostics.recordReport();
        // createCase always returns an OPEN case, so this always counts toward the open total.
        diagnostics.recordCase(mc.status());
        log.info("Report {} submitted, case {} created", report.id(), mc.id());
    }

    public void assignCase(String caseId, String moderatorId) {
        caseManager.assign(caseId, moderatorId);
    }

    public EnforcementAction takeAction(String caseId, String action, String reason) {
        // Actions taken here always get the duration INDEFINITE.
        var ea = enforcementManager.takeAction(caseId, action, reason, "INDEFINITE");
        var target = reportedUser(caseId);
        // If the case or its report is missing, the action is still stored and counted but is not
        // linked to any user.
        if (target != null) enforcementManager.indexUserAction(target, ea.id());
        diagnostics.recordAction(action);
        return ea;
    }

    public Appeal submitAppeal(String caseId, String reason) {
        var target = reportedUser(caseId);
        // An unresolved target is stored as an empty user id rather than null.
        var appeal = appealManager.submitAppeal(caseId, target != null ? target : "", reason);
        // The appeal is created even if the case doesn't exist; updateStatus then does nothing.
        caseManager.updateStatus(caseId, "APPEALED");
        return appeal;
    }

    /**
     * Returns null when either the case or the report it points to is absent.
     */
    private String reportedUser(String caseId) {
        var mc = caseManager.getCase(caseId);
        var report = mc == null ? null : reportManager.getReport(mc.reportId());
        return report == null ? null : report.targetId();
    }

    public ModerationCase getCase(String caseId) {
        return caseManager.getCase(caseId);
    }

    public List<ModerationCase> getPendingCases() {
        return caseManager.getCasesByStatus("OPEN");
    }

    public List<Report> getUserReports(String userId) {
        return reportManager.getReportsByReporter(userId);
    }

    /**
     * Each count is a separate scan, so cases changing in between can make the numbers disagree.
     * Statuses such as CLOSED aren't broken out: with 5 cases, 2 OPEN, 1 RESOLVED and 2 CLOSED,
     * the buckets sum to 3, not 5.
     */
    public CaseStats getCaseStats() {
        int total = caseManager.caseCount();
        int open = caseManager.getCasesByStatus("OPEN").size();
        int underReview = caseManager.getCasesByStatus("UNDER_REVIEW").size();
        int resolved = caseManager.getCasesByStatus("RESOLVED").size();
        int appealed = caseManager.getCasesByStatus("APPEALED").size();
        return new CaseStats(total, open, underReview, resolved, appealed);
    }
}
