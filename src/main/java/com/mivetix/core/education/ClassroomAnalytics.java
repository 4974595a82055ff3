/*
 * Computed by EducationManager.getClassroomAnalytics; averageCompletionRate lies between 0.0 and
 * 1.0.
 */
package com.mivetix.core.education;

public record ClassroomAnalytics(String classroomId, int totalStudents,
                                 int totalAssignments, int submissions,
                                 double averageCompletionRate) {
}
