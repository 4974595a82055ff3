/*
 * Rates how risky a user is from four in-memory signals: the account age set by setAccountAge, a
 * login failure counter, a device flag, and dispute indicators added through addRisk. Each assess
 * method turns one signal into a level string. overallRiskScore adds fixed points per level and
 * caps the sum at 100. A user with no recorded signals scores 0: a missing age is skipped and the
 * other signals read as low.
 */
package com.mivetix.core.trust;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class RiskAnalysisManager {
    private static final Logger log = LoggerFactory.getLogger(RiskAnalysisManager.class);
    private static final long MILLISECONDS_PER_DAY = 86400000L;
    /**
     * Day thresholds are exclusive upper bounds: under 7 days is critical, under 30 is high, under
     * 365 is medium, and anything older is low.
     */
    private static final int DAYS_CRITICALLY_NEW = 7;
    private static final int DAYS_HIGH_RISK = 30;
    private static final int DAYS_MEDIUM_RISK = 365;
    /**
     * Failure thresholds are inclusive lower bounds: 10 or more is critical, 5 or more is high,
     * and 2 or more is medium.
     */
    private static final int LOGIN_FAILURES_LOW = 2;
    private static final int LOGIN_FAILURES_MEDIUM = 5;
    private static final int LOGIN_FAILURES_HIGH = 10;
    private static final int DISPUTES_HIGH = 2;
    private static final int DISPUTES_CRITICAL = 3;
    /**
     * Points that overallRiskScore adds per level. The largest possible sum is 40 + 30 + 20 + 20 =
     * 110, which is why the result is capped at MAX_RISK_SCORE.
     */
    private static final int ACCOUNT_AGE_SCORE_CRITICAL = 40;
    private static final int ACCOUNT_AGE_SCORE_HIGH = 30;
    private static final int ACCOUNT_AGE_SCORE_MEDIUM = 15;
    private static final int LOGIN_SCORE_CRITICAL = 30;
    private static final int LOGIN_SCORE_HIGH = 20;
    private static final int LOGIN_SCORE_MEDIUM = 10;
    private static final int DEVICE_SCORE_FLAGGED = 20;
    private static final int DISPUTE_SCORE_CRITICAL = 20;
    private static final int DISPUTE_SCORE_HIGH = 15;
    private static final int DISPUTE_SCORE_MEDIUM = 5;
    private static final int MAX_RISK_SCORE = 100;

    public record RiskIndicator(String type, String severity, String description, long detectedAt) {}

    /**
     * Indicators per user. Only those with type "dispute" affect scoring; other types are stored
     * and returned but not scored.
     */
    private final ConcurrentHashMap<String, List<RiskIndicator>> activeRisks = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Long> accountAges = new ConcurrentHashMap<>();
    /**
     * Failures only accumulate; no method in this class lowers or resets the counter.
     */
    private final ConcurrentHashMap<String, Integer> loginFailures = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Boolean> flaggedDevices = new ConcurrentHashMap<>();

    /**
     * Stores an age, not a creation time, so the value does not grow by itself; it must be set
     * again for an older account to score lower.
     */
    public void setAccountAge(String userId, long ageMs) {
        if (userId != null) {
            accountAges.put(userId, ageMs);
        }
    }

    public void recordLoginFailure(String userId) {
        if (userId != null) {
            loginFailures.merge(userId, 1, Integer::sum);
        }
    }

    public void flagDevice(String userId) {
        if (userId != null) {
            flaggedDevices.put(userId, true);
        }
    }

    public String assessAccountAgeRisk(long accountAgeMs) {
        if (accountAgeMs < 0) {
            return "unknown";
        }
        // Integer division truncates: 10.9 days' worth of milliseconds counts as 10 days and maps
        // to "high".
        long days = accountAgeMs / MILLISECONDS_PER_DAY;
        if (days < DAYS_CRITICALLY_NEW) {
            return "critical";
        }
        if (days < DAYS_HIGH_RISK) {
            return "high";
        }
        if (days < DAYS_MEDIUM_RISK) {
            return "medium";
        }
        return "low";
    }

    public String assessLoginHistoryRisk(String userId) {
        if (userId == null) {
            return "unknown";
        }
        Integer failures = loginFailures.get(userId);
        int count = failures != null ? failures : 0;
        if (count >= LOGIN_FAILURES_HIGH) {
            return "critical";
        }
        if (count >= LOGIN_FAILURES_MEDIUM) {
            return "high";
        }
        if (count >= LOGIN_FAILURES_LOW) {
            return "medium";
        }
        return "low";
    }

    public String assessMarketplaceRisk(String userId) {
        if (userId == null) {
            return "unknown";
        }
        List<RiskIndicator> risks = activeRisks.get(userId);
        if (risks == null) {
            return "low";
        }
        // Counts matching indicators whatever their severity: one dispute gives medium, two give
        // high, and three or more give critical.
        long disputeCount = risks.stream()
                .filter(r -> "dispute".equals(r.type()))
                .count();
        if (disputeCount >= DISPUTES_CRITICAL) {
            return "critical";
        }
        if (disputeCount >= DISPUTES_HIGH) {
            return "high";
        }
        if (disputeCount >= 1) {
            return "medium";
        }
        return "low";
    }

    public String assessDeviceRisk(String userId) {
        if (userId == null) {
            return "unknown";
        }
        Boolean flagged = flaggedDevices.get(userId);
        if (Boolean.TRUE.equals(flagged)) {
            return "high";
        }
        return "low";
    }

    /**
     * Worked example: a 3-day-old account (40), 5 login failures (20), a flagged device (20) and 2
     * disputes (15) sum to 95. A null user gets the maximum score, not zero.
     */
    public int overallRiskScore(String userId) {
        if (userId == null) {
            return MAX_RISK_SCORE;
        }
        int score = 0;

        Long age = accountAges.get(userId);
        // With no age recorded this signal adds nothing. A negative age maps to "unknown" and also
        // falls through to the default case.
        if (age != null) {
            String ageRisk = assessAccountAgeRisk(age);
            switch (ageRisk) {
                case "critical" -> score += ACCOUNT_AGE_SCORE_CRITICAL;
                case "high" -> score += ACCOUNT_AGE_SCORE_HIGH;
                case "medium" -> score += ACCOUNT_AGE_SCORE_MEDIUM;
                default -> {}
            }
        }

        String loginRisk = assessLoginHistoryRisk(userId);
        switch (loginRisk) {
            case "critical" -> score += LOGIN_SCORE_CRITICAL;
            case "high" -> score += LOGIN_SCORE_HIGH;
            case "medium" -> score += LOGIN_SCORE_MEDIUM;
            default -> {}
        }

        String deviceRisk = assessDeviceRisk(userId);
        if ("high".equals(deviceRisk)) {
            score += DEVICE_SCORE_FLAGGED;
        }

        String marketRisk = assessMarketplaceRisk(userId);
        switch (marketRisk) {
            case "critical" -> score += DISPUTE_SCORE_CRITICAL;
            case "high" -> score += DISPUTE_SCORE_HIGH;
            case "medium" -> score += DISPUTE_SCORE_MEDIUM;
            default -> {}
        }

        return Math.min(score, MAX_RISK_SCORE);
    }

    /**
     * Only userId and type are required; severity and description may be null.
     */
    public void addRisk(String userId, String type, String severity, String description) {
        if (userId == null || type == null) {
            return;
        }
        RiskIndicator indicator = new RiskIndicator(type, severity, description, System.currentTimeMillis());
        activeRisks.computeIfAbsent(userId, k -> new ArrayList<>()).add(indicator);
    }

    public List<RiskIndicator> getActiveRisks(String userId) {
        if (userId == null) {
            return List.of();
        }
        List<RiskIndicator> risks = activeRisks.get(userId);
        // Returns a copy, so changes to the result do not reach the stored list.
        return risks != null ? new ArrayList<>(risks) : List.of();
    }
}
