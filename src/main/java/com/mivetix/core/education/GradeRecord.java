/*
 * One graded assignment; ProgressTracker averages the score and keys records by assignmentId.
 */
package com.mivetix.core.education;

public record GradeRecord(String assignmentId, String title,
                          String grade, double score, long submittedAt) {
}
