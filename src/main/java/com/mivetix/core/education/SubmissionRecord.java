/*
 * Immutable submission; grade stays null and graded false until gradeSubmission stores a graded
 * copy.
 */
package com.mivetix.core.education;

import java.time.Instant;

public record SubmissionRecord(String submissionId, String assignmentId,
                               String studentId, String submissionData,
                               Instant submittedAt, String grade,
                               boolean graded) {
}
