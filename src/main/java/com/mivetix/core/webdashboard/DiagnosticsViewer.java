/*
 * Collects crash reports and errors in concurrent queues in arrival order and serves filtered or
 * limited copies of them. The overview and health methods return fixed values that do not depend
 * on the stored entries.
 */
package com.mivetix.core.webdashboard;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DiagnosticsViewer {
    private static final Logger log = LoggerFactory.getLogger(DiagnosticsViewer.class);

    private final ConcurrentLinkedQueue<CrashReportEntry> crashReports = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<ErrorEntry> recentErrors = new ConcurrentLinkedQueue<>();

    public DiagnosticsOverview getOverview() {
        // The same fixed numbers come back on every call; the queues are not consulted.
        return new DiagnosticsOverview(100, 250, 5000, 45, 12);
    }

    public List<CrashReportEntry> getCrashReports(String userId) {
        List<CrashReportEntry> result = new ArrayList<>();
        for (CrashReportEntry report : crashReports) {
            // A null userId argument matches nothing. A stored report with a null userId throws
            // NullPointerException here.
            if (report.userId().equals(userId)) {
                result.add(report);
            }
        }
        // The caller gets a read-only snapshot; reports added later do not appear in it.
        return Collections.unmodifiableList(result);
    }

    public SystemHealth getSystemHealth() {
        return new SystemHealth("healthy", 720.5, 12, 0);
    }

    public List<ErrorEntry> getRecentErrors(int limit) {
        List<ErrorEntry> result = new ArrayList<>();
        Iterator<ErrorEntry> iter = recentErrors.iterator();
        // Takes the oldest entries first, up to limit. With 5 errors and limit 3, the first three
        // added are returned. A limit of 0 or less gives an empty list.
        while (iter.hasNext() && result.size() < limit) {
            result.add(iter.next());
        }
        return result;
    }

    public void addCrashReport(CrashReportEntry report) {
        // Appends at the tail. No method in this class removes entries.
        crashReports.add(report);
    }

    public void addError(ErrorEntry error) {
        recentErrors.add(error);
    }
}
