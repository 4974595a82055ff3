/*
 * Tracks per-user reputation and reports in memory. Each interaction moves a raw score, which
 * starts at 50, by 5 points and bumps an interaction counter. getReputationScore clamps the raw
 * score into 0..100, and standing maps that value to one of four labels. Each report is stored
 * twice, in a list per reported user and in an index by id, and resolveReport updates both copies
 * so that counts and lookups agree.
 */
package com.mivetix.core.trust;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class ReputationManager {
    private static final Logger log = LoggerFactory.getLogger(ReputationManager.class);

    public record ReportRecord(String id, String reporterId, String reportedId,
                               String reason, long createdAt, String status) {}

    /**
     * Raw scores are stored unclamped and can move past 0 or 100; only reads clamp them.
     */
    private final ConcurrentHashMap<String, AtomicInteger> scores = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, AtomicLong> interactions = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, List<ReportRecord>> reports = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, ReportRecord> reportIndex = new ConcurrentHashMap<>();

    public void recordPositiveInteraction(String userId) {
        if (userId == null) {
            return;
        }
        // The first interaction creates the entry at 50, so a first positive gives 55. After ten
        // more positives the raw value is 105 and reads return 100. One negative then still reads
        // as 100, because the raw value is 100.
        scores.computeIfAbsent(userId, k -> new AtomicInteger(50)).addAndGet(5);
        interactions.computeIfAbsent(userId, k -> new AtomicLong()).incrementAndGet();
        log.debug("Positive interaction recorded for user: {}", userId);
    }

    public void recordNegativeInteraction(String userId) {
        if (userId == null) {
            return;
        }
        scores.computeIfAbsent(userId, k -> new AtomicInteger(50)).addAndGet(-5);
        interactions.computeIfAbsent(userId, k -> new AtomicLong()).incrementAndGet();
        log.debug("Negative interaction recorded for user: {}", userId);
    }

    /**
     * A null id yields 0, while an unknown user yields the starting value of 50.
     */
    public int getReputationScore(String userId) {
        if (userId == null) {
            return 0;
        }
        AtomicInteger score = scores.get(userId);
        if (score == null) {
            return 50;
        }
        return Math.max(0, Math.min(100, score.get()));
    }

    public long getInteractionCount(String userId) {
        if (userId == null) {
            return 0;
        }
        AtomicLong count = interactions.get(userId);
        return count != null ? count.get() : 0;
    }

    /**
     * Counts every report filed against the user, open or resolved, because resolving replaces
     * entries rather than removing them.
     */
    public int getReportCount(String userId) {
        if (userId == null) {
            return 0;
        }
        List<ReportRecord> userReports = reports.get(userId);
        return userReports != null ? userReports.size() : 0;
    }

    public ReportRecord addReport(String reporterId, String reportedId, String reason) {
        if (reporterId == null || reportedId == null || reason == null) {
            log.warn("Cannot add report with null fields");
            return null;
        }

        String id = UUID.randomUUID().toString();
        ReportRecord record = new ReportRecord(id, reporterId, reportedId, reason,
                System.currentTimeMillis(), "open");
        // Keyed by the reported user, not by the reporter.
        reports.computeIfAbsent(reportedId, k -> new ArrayList<>()).add(record);
        reportIndex.put(id, record);

        log.debug("Report {} created by {} against {}", id, reporterId, reportedId);
        return record;
    }

    /**
     * The resolution text becomes the record's status in place of "open"; unknown report ids are
     * ignored without logging.
     */
    public void resolveReport(String reportId, String resolution) {
        if (reportId == null || resolution == null) {
            return;
        }

        ReportRecord existing = reportIndex.get(reportId);
        if (existing != null) {
            ReportRecord resolved = new ReportRecord(existing.id(), existing.reporterId(),
                    existing.reportedId(), existing.reason(), existing.createdAt(), resolution);
            reportIndex.put(reportId, resolved);

            // Searches the reported user's list linearly by id, since the list holds records
            // rather than ids, and replaces the match in place so the list keeps its order.
            List<ReportRecord> userReports = reports.get(existing.reportedId());
            if (userReports != null) {
                int idx = -1;
                for (int i = 0; i < userReports.size(); i++) {
                    if (userReports.get(i).id().equals(reportId)) {
                        idx = i;
                        break;
                    }
                }
                if (idx >= 0) {
                    userReports.set(idx, resolved);
                }
            }

            log.debug("Report {} resolved with: {}", reportId, resolution);
        }
    }

    /**
     * Thresholds on the clamped score are 80..100 good, 40..79 neutral, 10..39 poor, and below 10
     * banned. For example, eight negatives (50 - 40 = 10) give poor and nine (5) give banned.
     */
    public String standing(String userId) {
        if (userId == null) {
            return "neutral";
        }
        int score = getReputationScore(userId);
        if (score >= 80) {
            return "good";
        }
        if (score >= 40) {
            return "neutral";
        }
        if (score >= 10) {
            return "poor";
        }
        return "banned";
    }
}
