/*
 * Coordinates ClassroomService, AssignmentService, ProgressTracker and EducationDiagnostics for
 * callers. Each create or enroll call delegates to the service that owns the data, then counts the
 * event in diagnostics and logs it. enrollStudent is the guarded route to
 * ClassroomService.addEnrollment. getClassroomAnalytics builds a report from classroom
 * enrollments, the classroom's assignments and their submission lists, and per-student completion
 * rates from ProgressTracker.
 */
package com.mivetix.core.education;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;

public class EducationManager {

    private static final Logger log = LoggerFactory.getLogger(EducationManager.class);
    private final ClassroomService classroomService;
    private final AssignmentService assignmentService;
    private final ProgressTracker progressTracker;
    private final EducationDiagnostics diagnostics;

    public EducationManager(ClassroomService classroomService,
                            AssignmentService assignmentService,
                            ProgressTracker progressTracker,
                            EducationDiagnostics diagnostics) {
        this.classroomService = classroomService;
        this.assignmentService = assignmentService;
        this.progressTracker = progressTracker;
        this.diagnostics = diagnostics;
    }

    public ClassroomRecord createClassroom(String institutionId, String name, String teacherId) {
        ClassroomRecord record = classroomService.create(institutionId, name, teacherId);
        // Diagnostics are counted only after the service has returned a record.
        diagnostics.recordClassroomCreated();
        log.info("EducationManager: classroom created - {}", record.classroomId());
        return record;
    }

    /**
     * Returns false for an unknown classroom or a student already enrolled, and only a true result
     * counts an enrollment. Example: enrolling the same student twice gives true, then false.
     */
    public boolean enrollStudent(String classroomId, String studentId) {
        ClassroomRecord classroom = classroomService.get(classroomId);
        if (classroom == null) {
            return false;
        }
        List<String> enrollments = classroomService.getEnrollments(classroomId);
        if (enrollments.contains(studentId)) {
            return false;
        }
        classroomService.addEnrollment(classroomId, studentId);
        diagnostics.recordEnrollment();
        log.info("EducationManager: student {} enrolled in {}", studentId, classroomId);
        return true;
    }

    /**
     * The classroom id is not checked here, so an assignment can be created for a classroom that
     * does not exist.
     */
    public AssignmentRecord createAssignment(String classroomId, String title, String description, long dueDate) {
        AssignmentRecord record = assignmentService.create(classroomId, title, description, dueDate);
        diagnostics.recordAssignment();
        log.info("EducationManager: assignment created - {}", record.assignmentId());
        return record;
    }

    /**
     * Submissions have no diagnostics counter; a null result for an unknown assignment is returned
     * unchanged.
     */
    public SubmissionRecord submitAssignment(String assignmentId, String studentId, String submissionData) {
        SubmissionRecord record = assignmentService.submitAssignment(assignmentId, studentId, submissionData);
        if (record != null) {
            log.info("EducationManager: submission created - {}", record.submissionId());
        }
        return record;
    }

    /**
     * Plain delegation, which does not check that the classroom exists.
     */
    public ProgressReport getProgress(String studentId, String classroomId) {
        return progressTracker.getProgress(studentId, classroomId);
    }

    public ClassroomAnalytics getClassroomAnalytics(String classroomId) {
        ClassroomRecord classroom = classroomService.get(classroomId);
        if (classroom == null) {
            return null;
        }
        List<String> enrollments = classroomService.getEnrollments(classroomId);
        List<AssignmentRecord> assignments = assignmentService.getClassroomAssignments(classroomId);
        int totalSubmissions = 0;
        // Counts every stored submission, including several from one student and any from students
        // not enrolled. Example: two assignments with 3 and 2 submissions give 5.
        for (AssignmentRecord a : assignments) {
            totalSubmissions += assignmentService.getSubmissions()
                .getOrDefault(a.assignmentId(), List.of()).size();
        }
        // The mean of per-student completion rates, so each enrolled student weighs the same.
        // Example: rates 0.5 and 1.0 give 0.75, and an empty enrollment list gives 0.0 without
        // asking the tracker.
        double avgCompletion = enrollments.isEmpty() ? 0.0
            : enrollments.stream()
                .mapToDouble(s -> progressTracker.getCompletionRate(s, classroomId))
                .average().orElse(0.0);
        return new ClassroomAnalytics(classroomId, enrollments.size(),
            assignments.size(), totalSubmissions, avgCompletion);
    }

    /**
     * Returns true for any existing classroom; the resourceId is only logged and is not stored.
     */
    public boolean distributeResource(String classroomId, String resourceId) {
        ClassroomRecord classroom = classroomService.get(classroomId);
        if (classroom == null) {
            return false;
        }
        log.info("EducationManager: resource {} distributed to {}", resourceId, classroomId);
        return true;
    }
}
