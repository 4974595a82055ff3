/*
 * Progress built by ProgressTracker.getProgress; grades cover every classroom the student is in.
 */
package com.mivetix.core.education;

import java.util.List;

public record ProgressReport(String studentId, String classroomId,
                             double completionRate, double averageGrade,
                             long timeSpent, List<GradeRecord> grades) {
}
