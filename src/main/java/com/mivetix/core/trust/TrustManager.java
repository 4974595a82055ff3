/*
 * Facade for the trust subsystem that combines four injected managers with its own diagnostics and
 * metrics. getTrustScore subtracts half the risk score from the reputation score, and getRiskLevel
 * puts the risk score into a bucket. verifyUser, reportUser and submitAppeal delegate to the
 * matching manager and record the event in diagnostics. The getters return the same instances, so
 * state changed through them shows up in the combined methods.
 */
package com.mivetix.core.trust;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

public class TrustManager {
    private static final Logger log = LoggerFactory.getLogger(TrustManager.class);

    public record AppealResult(boolean success, String appealId, String message) {}

    private final VerificationManager verificationManager;
    private final ReputationManager reputationManager;
    private final RiskAnalysisManager riskAnalysisManager;
    private final AppealManager appealManager;
    /**
     * Created here instead of injected, so each TrustManager has its own counters.
     */
    private final TrustDiagnostics diagnostics = new TrustDiagnostics();
    private final TrustMetrics metrics = new TrustMetrics();

    public TrustManager(VerificationManager verificationManager, ReputationManager reputationManager,
                        RiskAnalysisManager riskAnalysisManager, AppealManager appealManager) {
        this.verificationManager = verificationManager;
        this.reputationManager = reputationManager;
        this.riskAnalysisManager = riskAnalysisManager;
        this.appealManager = appealManager;
    }

    public VerificationManager getVerificationManager() {
        return verificationManager;
    }

    public ReputationManager getReputationManager() {
        return reputationManager;
    }

    public RiskAnalysisManager getRiskAnalysisManager() {
        return riskAnalysisManager;
    }

    public AppealManager getAppealManager() {
        return appealManager;
    }

    public TrustDiagnostics getDiagnostics() {
        return diagnostics;
    }

    public TrustMetrics getMetrics() {
        return metrics;
    }

    /**
     * Example: reputation 50 and risk 60 give 50 - 30 = 20. Integer division drops a half point,
     * so a risk of 95 subtracts 47. The result is clamped to 0..100, and each non-null call adds
     * to the metrics average.
     */
    public int getTrustScore(String userId) {
        if (userId == null) {
            return 0;
        }
        int repScore = reputationManager.getReputationScore(userId);
        int riskScore = riskAnalysisManager.overallRiskScore(userId);
        int trust = repScore - (riskScore / 2);
        int score = Math.max(0, Math.min(100, trust));
        metrics.recordTrustScore(score);
        return score;
    }

    /**
     * Records the level only for non-null users, so "unknown" never reaches diagnostics or
     * metrics.
     */
    public String getRiskLevel(String userId) {
        String level = assessRiskLevel(userId);
        if (userId != null) {
            diagnostics.recordRiskAssessment(level);
            metrics.recordRiskLevel(level);
        }
        return level;
    }

    /**
     * Buckets the 0..100 risk score with thresholds 70, 40 and 20, which are separate from the
     * per-signal levels in RiskAnalysisManager; for example, a score of 60 gives "high".
     */
    private String assessRiskLevel(String userId) {
        if (userId == null) {
            return "unknown";
        }
        int riskScore = riskAnalysisManager.overallRiskScore(userId);
        if (riskScore >= 70) {
            return "critical";
        }
        if (riskScore >= 40) {
            return "high";
        }
        if (riskScore >= 20) {
            return "medium";
        }
        return "low";
    }

    public boolean verifyUser(String userId, String level) {
        if (userId == null || level == null) {
            return false;
        }
        boolean result;
        switch (level) {
            // Passes the one code that verifyEmail accepts, so this branch succeeds for any
            // non-null user.
            case "email" -> result = verificationManager.verifyEmail(userId, "verify");
            // The document id is built from the user id, so repeat calls store the same document
            // id.
            case "identity" -> result = verificationManager.verifyIdentity(userId, "doc-" + userId).verified();
            case "creator" -> result = verificationManager.verifyCreator(userId);
            // An unrecognised level fails without touching any manager or counter.
            default -> result = false;
        }
        if (result) {
            diagnostics.recordVerification(level);
            metrics.recordVerificationLevel(level);
            verificationManager.getVerificationHistory(userId);
            log.info("User {} verified at level {}", userId, level);
        }
        return result;
    }

    public void reportUser(String reporterId, String reportedId, String reason) {
        if (reporterId != null && reportedId != null && reason != null) {
            // The arguments are already checked here, so addReport's own null check never rejects
            // a call on this path.
            reputationManager.addReport(reporterId, reportedId, reason);
            diagnostics.recordReport();
            log.info("User {} reported by {} for: {}", reportedId, reporterId, reason);
        } else {
            log.warn("Cannot report with null fields");
        }
    }

    public AppealResult submitAppeal(String userId, String reason) {
        if (userId == null || reason == null) {
            return new AppealResult(false, null, "User ID and reason required");
        }
        // Every appeal sent through this path is typed "general".
        AppealManager.Appeal appeal = appealManager.submitAppeal(userId, "general", reason);
        if (appeal == null) {
            return new AppealResult(false, null, "Failed to submit appeal");
        }
        diagnostics.recordAppeal();
        log.info("Appeal submitted by user {}: {}", userId, reason);
        return new AppealResult(true, appeal.id(), "Appeal submitted");
    }
}
