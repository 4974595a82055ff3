/*
 * Counter snapshot from EducationDiagnostics.generateReport, stamped when it was generated.
 */
package com.mivetix.core.education;

import java.time.Instant;

public record EducationReport(int totalClassrooms, int totalEnrollments,
                              int totalAssignments, int totalErrors,
                              Instant generatedAt) {
}
