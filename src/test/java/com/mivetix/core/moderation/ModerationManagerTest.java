/*
 * Checks moderation through ModerationManager and the managers behind it. Submitting a report
 * opens a case under the report's id, and actions, appeals and assignments are then applied to
 * that case. EnforcementManager, AppealManager, ReportManager, CaseManager and
 * ModerationDiagnostics are read to confirm each effect. Counters and stats are captured before
 * acting so that reports from other tests do not change the result.
 */
package com.mivetix.core.moderation;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ModerationManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static <T> T get(Class<T> type) { return Hero.services().resolve(type); }

    /**
     * The report id also serves as the case id; the target is the user that actions and appeals
     * are tied to.
     */
    private static void report(String id, String reporter, String target) {
        get(ModerationManager.class).submitReport(new Report(id, reporter, target, "spam", "chat", "log", 1L));
    }

    @Test
    void reportOpensACaseAndIsCounted() {
        ModerationManager m = get(ModerationManager.class);
        ModerationDiagnostics diag = get(ModerationDiagnostics.class);
        long reports = diag.totalReports();
        long cases = diag.totalCases();
        // Baselines for diagnostics and case stats, compared after two new reports.
        CaseStats before = m.getCaseStats();
        report("mod-r1", "mod-u0", "mod-u2");
        report("mod-r1b", "mod-u0", "mod-u3");
        assertEquals("OPEN", m.getCase("mod-r1").status());
        assertTrue(m.getPendingCases().stream().anyMatch(c -> c.id().equals("mod-r1")));
        // Sorted because the order of a user's reports is not asserted.
        assertEquals(List.of("mod-r1", "mod-r1b"), m.getUserReports("mod-u0").stream().map(Report::id).sorted().toList());
        assertEquals(reports + 2, diag.totalReports());
        assertEquals(cases + 2, diag.totalCases());
        assertEquals(before.total() + 2, m.getCaseStats().total());
        // Each new case adds to both the total and the open counts.
        assertEquals(before.open() + 2, m.getCaseStats().open());
    }

    @Test
    void assignSetsTheModerator() {
        ModerationManager m = get(ModerationManager.class);
        report("mod-r2", "mod-u1", "mod-u2");
        m.assignCase("mod-r2", "mod-mod1");
        assertEquals("mod-mod1", m.getCase("mod-r2").moderatorId());
        assertEquals(List.of("mod-r2"), get(CaseManager.class).getCasesByModerator("mod-mod1").stream().map(ModerationCase::id).toList());
        // Assigning an unknown case does nothing, and no case is created for it.
        m.assignCase("mod-none", "mod-mod1");
        assertNull(m.getCase("mod-none"));
    }

    @Test
    void actionsOnACaseAreKeptAndIndexedUnderTheReportedUser() {
        ModerationManager m = get(ModerationManager.class);
        EnforcementManager enforcement = get(EnforcementManager.class);
        report("mod-r3", "mod-u1", "mod-u4");
        EnforcementAction mute = m.takeAction("mod-r3", "MUTE", "spam");
        EnforcementAction ban = m.takeAction("mod-r3", "BAN", "again");
        // Each action gets its own id, defaulting to an INDEFINITE duration and ACTIVE status.
        assertNotEquals(mute.id(), ban.id());
        assertEquals("INDEFINITE", mute.duration());
        assertEquals("ACTIVE", mute.status());
        assertEquals(List.of("BAN", "MUTE"), enforcement.getActions("mod-r3").stream().map(EnforcementAction::action).sorted().toList());
        // Actions are also indexed under the reported user, in the order they were taken.
        assertEquals(List.of(mute, ban), enforcement.getUserActions("mod-u4"));
        assertTrue(enforcement.revokeAction(mute.id()));
        // Revoking the mute changes its status to REVOKED in the user's list.
        assertEquals("REVOKED", enforcement.getUserActions("mod-u4").getFirst().status());
        assertFalse(enforcement.revokeAction("mod-none"));
    }

    @Test
    void appealIsFiledByTheReportedUserAndMovesTheCase() {
        ModerationManager m = get(ModerationManager.class);
        AppealManager appeals = get(AppealManager.class);
        report("mod-r4", "mod-u1", "mod-u5");
        CaseStats before = m.getCaseStats();
        Appeal first = m.submitAppeal("mod-r4", "sorry");
        Appeal second = m.submitAppeal("mod-r4", "really sorry");
        // The appeal is filed for the report's target, not the reporter.
        assertEquals("mod-u5", first.userId());
        assertEquals("PENDING", first.status());
        assertNotEquals(first.id(), second.id());
        assertEquals("APPEALED", m.getCase("mod-r4").status());
        assertEquals(before.open() - 1, m.getCaseStats().open());
        // Two appeals move the case once: open drops by one and appealed rises by one.
        assertEquals(before.appealed() + 1, m.getCaseStats().appealed());
        // Both appeals are kept under the user even though the case moved only once.
        assertEquals(2, appeals.getAppealsByUser("mod-u5").size());
        assertTrue(appeals.reviewAppeal(first.id(), "UPHELD", "notes"));
        assertEquals("UPHELD", appeals.getAppeal(first.id()).status());
        // Reviewing an unknown appeal returns false.
        assertFalse(appeals.reviewAppeal("mod-none", "UPHELD", "notes"));
    }

    @Test
    void reportsByTargetAndResolution() {
        ReportManager reports = get(ReportManager.class);
        report("mod-r5", "mod-u1", "mod-u6");
        assertEquals(List.of("mod-r5"), reports.getReportsByTarget("mod-u6").stream().map(Report::id).toList());
        // Resolving the report does not close the case; the case status is set separately through
        // CaseManager.
        assertTrue(reports.resolveReport("mod-r5", "warned"));
        get(CaseManager.class).updateStatus("mod-r5", "RESOLVED");
        // The status set through CaseManager is what ModerationManager.getCase returns.
        assertEquals("RESOLVED", get(ModerationManager.class).getCase("mod-r5").status());
    }
}
