/*
 * Keeps assignments and their submissions in memory, each keyed by a freshly generated UUID
 * string. create registers an assignment together with an empty submission list under the same id,
 * and submitAssignment appends to that list only when the assignment exists. Records are
 * immutable, so gradeSubmission swaps a graded copy into the list at the same position. Lookups
 * other than by assignment id scan the maps linearly. The package-private getters hand
 * EducationManager the live maps so it can count submissions per assignment.
 */
package com.mivetix.core.education;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AssignmentService {

    private static final Logger log = LoggerFactory.getLogger(AssignmentService.class);
    private final Map<String, AssignmentRecord> assignments = new ConcurrentHashMap<>();
    /**
     * Submission lists keyed by assignmentId, not by submissionId, which is why grading has to
     * search every list.
     */
    private final Map<String, List<SubmissionRecord>> submissions = new ConcurrentHashMap<>();

    public AssignmentRecord create(String classroomId, String title, String description, long dueDate) {
        String id = UUID.randomUUID().toString();
        AssignmentRecord record = new AssignmentRecord(id, classroomId, title, description, dueDate, true);
        assignments.put(id, record);
        submissions.put(id, new ArrayList<>());
        log.info("Assignment created: {} in classroom {}", id, classroomId);
        return record;
    }

    public AssignmentRecord get(String assignmentId) {
        return assignments.get(assignmentId);
    }

    public SubmissionRecord submitAssignment(String assignmentId, String studentId, String submissionData) {
        AssignmentRecord assignment = assignments.get(assignmentId);
        // An unknown assignment yields null rather than an exception, and EducationManager passes
        // that null straight to its caller.
        if (assignment == null) return null;
        String subId = UUID.randomUUID().toString();
        // A new submission starts with a null grade and graded false until gradeSubmission
        // replaces it.
        SubmissionRecord record = new SubmissionRecord(subId, assignmentId, studentId, submissionData, Instant.now(), null, false);
        // create normally seeds this list already; computeIfAbsent only supplies one if the entry
        // is missing.
        submissions.computeIfAbsent(assignmentId, k -> new ArrayList<>()).add(record);
        log.info("Submission created: {} for assignment {}", subId, assignmentId);
        return record;
    }

    /**
     * Searches every assignment's list until the first submission with a matching id; cost grows
     * with the total number of submissions, and null means no match. Grading the same id again
     * overwrites the earlier grade.
     */
    public SubmissionRecord gradeSubmission(String submissionId, String grade) {
        for (List<SubmissionRecord> list : submissions.values()) {
            for (int i = 0; i < list.size(); i++) {
                SubmissionRecord s = list.get(i);
                if (s.submissionId().equals(submissionId)) {
                    SubmissionRecord graded = new SubmissionRecord(
                        s.submissionId(), s.assignmentId(), s.studentId(),
                        s.submissionData(), s.submittedAt(), grade, true);
                    // Replacing at index i keeps the submission's place in its list.
                    list.set(i, graded);
                    log.info("Submission graded: {}", submissionId);
                    return graded;
                }
            }
        }
        return null;
    }

    /**
     * Stream.toList returns an unmodifiable list whose order follows map iteration, not creation
     * order.
     */
    public List<AssignmentRecord> getClassroomAssignments(String classroomId) {
        return assignments.values().stream()
            .filter(a -> a.classroomId().equals(classroomId))
            .toList();
    }

    /**
     * Returns a new mutable list gathered across all assignments, so a student's submissions from
     * every classroom are included.
     */
    public List<SubmissionRecord> getStudentSubmissions(String studentId) {
        List<SubmissionRecord> result = new ArrayList<>();
        for (List<SubmissionRecord> list : submissions.values()) {
            for (SubmissionRecord s : list) {
                if (s.studentId().equals(studentId)) {
                    result.add(s);
                }
            }
        }
        return result;
    }

    /**
     * Returns the live map rather than a copy, so any change made through it alters the service's
     * state.
     */
    Map<String, AssignmentRecord> getAssignments() {
        return assignments;
    }

    Map<String, List<SubmissionRecord>> getSubmissions() {
        return submissions;
    }
}
