/*
 * Stores user reports in memory by their own id and looks them up by target or by reporter.
 * Resolving a report only records its id in a separate set and logs the resolution text. The
 * report itself is unchanged and stays in every query result.
 */
package com.mivetix.core.moderation;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class ReportManager {
    private static final Logger log = LoggerFactory.getLogger(ReportManager.class);
    private final Map<String, Report> reports = new ConcurrentHashMap<>();
    /**
     * Nothing in this class reads this set back.
     */
    private final Set<String> resolvedIds = ConcurrentHashMap.newKeySet();

    public boolean submitReport(Report report) {
        // A report whose id is already stored replaces it, yet the method still returns true.
        reports.put(report.id(), report);
        log.info("Report {} submitted by {} against {}", report.id(), report.reporterId(), report.targetId());
        return true;
    }

    public Report getReport(String reportId) {
        return reports.get(reportId);
    }

    public List<Report> getReportsByTarget(String targetId) {
        return reports.values().stream()
                .filter(r -> r.targetId().equals(targetId))
                .collect(Collectors.toList());
    }

    public List<Report> getReportsByReporter(String reporterId) {
        return reports.values().stream()
                .filter(r -> r.reporterId().equals(reporterId))
                .collect(Collectors.toList());
    }

    public boolean resolveReport(String reportId, String resolution) {
        // Only known report ids can be resolved; resolving the same id again still returns true.
        if (reports.containsKey(reportId)) {
            resolvedIds.add(reportId);
            log.info("Report {} resolved: {}", reportId, resolution);
            return true;
        }
        return false;
    }

    public int reportCount() {
        return reports.size();
    }
}
