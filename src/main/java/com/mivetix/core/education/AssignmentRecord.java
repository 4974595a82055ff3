/*
 * Immutable assignment data; AssignmentService.create builds it with open set to true.
 */
package com.mivetix.core.education;

public record AssignmentRecord(String assignmentId, String classroomId,
                               String title, String description,
                               long dueDate, boolean open) {
}
