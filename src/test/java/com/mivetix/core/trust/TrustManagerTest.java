/*
 * Tests TrustManager as a front over verification, reputation, risk analysis and appeals, plus the
 * diagnostics and metrics it keeps. Most tests use the shared instance with tm- prefixed user ids,
 * so diagnostics are compared as before/after differences. The last test builds a fresh
 * TrustManager from new parts so its metrics start empty and can be checked exactly.
 */
package com.mivetix.core.trust;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TrustManagerTest {

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
    }

    private static TrustManager trust() {
        return Hero.services().resolve(TrustManager.class);
    }

    @Test
    void scoreAndRiskFollowLoginFailures() {
        TrustManager t = trust();
        // A user with no history scores 50 and is low risk.
        assertEquals(50, t.getTrustScore("tm-new"));
        assertEquals("low", t.getRiskLevel("tm-new"));
        for (int i = 0; i < 10; i++) {
            t.getRiskAnalysisManager().recordLoginFailure("tm-fail");
        }
        // Ten recorded login failures lower the score from 50 to 35 and move the risk to medium.
        assertEquals(35, t.getTrustScore("tm-fail"));
        assertEquals("medium", t.getRiskLevel("tm-fail"));
        // A null user scores 0 with risk "unknown".
        assertEquals(0, t.getTrustScore(null));
        assertEquals("unknown", t.getRiskLevel(null));
    }

    @Test
    void verifyUserByLevelAndRevoke() {
        TrustManager t = trust();
        VerificationManager v = t.getVerificationManager();
        assertTrue(t.verifyUser("tm-ver", "identity"));
        assertEquals("identity", v.getVerificationLevel("tm-ver"));
        // Moving from identity to creator succeeds, updates the level and keeps both entries in
        // the history.
        assertTrue(t.verifyUser("tm-ver", "creator"));
        assertEquals("creator", v.getVerificationLevel("tm-ver"));
        assertEquals(2, v.getVerificationHistory("tm-ver").size());
        // A phone verification after creator is refused, as is any verification for a null user.
        assertFalse(t.verifyUser("tm-ver", "phone"));
        assertFalse(t.verifyUser(null, "email"));
        // Revoking works once; after it the user is unverified at level "none" and a second revoke
        // returns false.
        assertTrue(v.revokeVerification("tm-ver"));
        assertFalse(v.isVerified("tm-ver"));
        assertEquals("none", v.getVerificationLevel("tm-ver"));
        assertFalse(v.revokeVerification("tm-ver"));
    }

    @Test
    void reputationAndReports() {
        TrustManager t = trust();
        ReputationManager r = t.getReputationManager();
        for (int i = 0; i < 3; i++) {
            r.recordPositiveInteraction("tm-rep");
        }
        // Three positive interactions give 65, still "neutral"; twenty negative ones then bring
        // the score to 0 and the standing to "banned".
        assertEquals(65, r.getReputationScore("tm-rep"));
        assertEquals("neutral", r.standing("tm-rep"));
        for (int i = 0; i < 20; i++) {
            r.recordNegativeInteraction("tm-rep");
        }
        assertEquals(0, r.getReputationScore("tm-rep"));
        assertEquals("banned", r.standing("tm-rep"));

        t.reportUser("tm-a", "tm-b", "spam");
        // A report with a null target is not counted against anyone, so tm-b has one report.
        t.reportUser("tm-a", null, "spam");
        assertEquals(1, r.getReportCount("tm-b"));
    }

    @Test
    void appealsArePendingUntilReviewed() {
        TrustManager t = trust();
        TrustManager.AppealResult res = t.submitAppeal("tm-app", "wrong ban");
        assertTrue(res.success());
        assertEquals("Appeal submitted", res.message());
        AppealManager a = t.getAppealManager();
        // A new appeal is listed as pending under the id returned in the result.
        assertTrue(a.pendingAppeals().stream().anyMatch(x -> x.id().equals(res.appealId())));
        a.reviewAppeal(res.appealId(), "tm-mod", true, null);
        AppealManager.Appeal reviewed = a.getUserAppeals("tm-app").get(0);
        assertEquals("approved", reviewed.status());
        // Approving with a null resolution stores the default text "Approved".
        assertEquals("Approved", reviewed.resolution());
        // A null reason is refused with a message and no appeal id, and no second appeal is stored
        // for the user.
        assertEquals(new TrustManager.AppealResult(false, null, "User ID and reason required"), t.submitAppeal("tm-app", null));
        assertEquals(1, a.getUserAppeals("tm-app").size());
    }

    @Test
    void riskInputsAddUp() {
        RiskAnalysisManager r = trust().getRiskAnalysisManager();
        // 3 days in milliseconds (3 × 86400000). The risk score for this age alone is 40.
        r.setAccountAge("tm-risk", 3L * 86400000L);
        assertEquals(40, r.overallRiskScore("tm-risk"));
        r.flagDevice("tm-risk");
        r.addRisk("tm-risk", "dispute", "high", "chargeback");
        r.addRisk("tm-risk", "dispute", "high", "chargeback");
        // The device flag and the two identical chargeback risks raise the score by the 20 and 15
        // written in the expected value.
        assertEquals(40 + 20 + 15, r.overallRiskScore("tm-risk"));
        assertEquals("critical", r.assessAccountAgeRisk(3L * 86400000L));
        assertEquals("medium", r.assessAccountAgeRisk(100L * 86400000L));
        // Ages of 3 days and 100 days assess as critical and medium, and a negative age as
        // unknown.
        assertEquals("unknown", r.assessAccountAgeRisk(-1));
        assertEquals("high", r.assessDeviceRisk("tm-risk"));
        assertEquals("high", r.assessMarketplaceRisk("tm-risk"));
    }

    @Test
    void callsAreCountedInDiagnosticsAndMetrics() {
        TrustManager t = trust();
        TrustDiagnostics.TrustReport before = t.getDiagnostics().generateReport();
        t.verifyUser("tm-diag", "email");
        t.verifyUser("tm-diag", "phone");
        t.getRiskLevel("tm-diag");
        t.reportUser("tm-diag", "tm-diag-2", "cheating");
        t.submitAppeal("tm-diag", "mistake");
        t.submitAppeal(null, "mistake");
        TrustDiagnostics.TrustReport after = t.getDiagnostics().generateReport();
        // Only one of the two verify calls is counted, and the appeal with a null user is not
        // counted.
        assertEquals(before.totalVerifications() + 1, after.totalVerifications());
        assertEquals(before.totalRiskAssessments() + 1, after.totalRiskAssessments());
        assertEquals(before.totalReports() + 1, after.totalReports());
        assertEquals(before.totalAppeals() + 1, after.totalAppeals());
        assertNotNull(t.getMetrics().snapshot().verificationLevelCounts().get("email"));

        // A fresh instance keeps these metrics separate from the calls made by the other tests.
        TrustManager fresh = new TrustManager(new VerificationManager(), new ReputationManager(),
                new RiskAnalysisManager(), new AppealManager());
        fresh.getReputationManager().recordPositiveInteraction("tm-avg");
        int score = fresh.getTrustScore("tm-avg");
        fresh.getTrustScore("tm-other");
        fresh.getRiskLevel("tm-avg");
        TrustMetrics.TrustMetricsSnapshot snap = fresh.getMetrics().snapshot();
        // The average covers both getTrustScore calls: the scored user and the unknown user's
        // default 50.
        assertEquals((score + 50) / 2.0, snap.averageTrustScore());
        // The single getRiskLevel call produces one "low" entry, and no verification was made, so
        // the level map is empty.
        assertEquals(Map.of("low", 1L), snap.riskLevelCounts());
        assertEquals(List.of(), List.copyOf(snap.verificationLevelCounts().keySet()));
    }
}
