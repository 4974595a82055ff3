/*
 * Totals of installs, failures, rollbacks and verifications, together with recent error messages
 * and a success rate.
 */
package com.mivetix.core.installationmanager;

import java.util.List;

public record InstallReport(long totalInstalls, long successfulInstalls, long failedInstalls,
                            long totalRollbacks, long totalVerifications, long passedVerifications,
                            long errorCount, List<String> recentErrors, double successRate) {}
