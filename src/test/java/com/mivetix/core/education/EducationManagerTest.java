/*
 * Exercises the education services through one EducationManager resolved after
 * HeroBootstrap.start(): classroom changes, enrolment, assignments and grading, progress figures,
 * classroom analytics and the diagnostic report. Each test also resolves the service it inspects
 * from Hero.services(), so the manager's writes are read back through ClassroomService,
 * AssignmentService, ProgressTracker or EducationDiagnostics. All tests share that state, so each
 * uses its own ed- prefixed ids, and the report test compares before and after figures rather than
 * totals.
 */
package com.mivetix.core.education;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class EducationManagerTest {

    /**
     * Resolved once in boot and reused by every test, so classrooms made in one test stay visible
     * to the others.
     */
    private static EducationManager edu;

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
        edu = Hero.services().resolve(EducationManager.class);
    }

    @Test
    void classroomsAreCreatedUpdatedAndDeleted() {
        ClassroomService classes = Hero.services().resolve(ClassroomService.class);
        ClassroomRecord a = edu.createClassroom("ed-school1", "Redstone 101", "ed-t1");
        ClassroomRecord b = edu.createClassroom("ed-school1", "Redstone 102", "ed-t1");
        // Both classrooms share the institution, so the list holds exactly these two as long as no
        // other test uses ed-school1.
        assertEquals(2, classes.listByInstitution("ed-school1").size());
        // update returns the renamed record, and the rename also shows in the later listing.
        assertEquals("Redstone 201", classes.update(a.classroomId(), "Redstone 201").name());
        assertTrue(classes.delete(b.classroomId()));
        assertEquals(List.of("Redstone 201"), classes.listByInstitution("ed-school1").stream().map(ClassroomRecord::name).toList());
        // An unknown id gives null on update, and deleting b a second time returns false because
        // it is already gone.
        assertNull(classes.update("ed-no-such-class", "x"));
        assertFalse(classes.delete(b.classroomId()));
    }

    @Test
    void enrolmentRefusesDuplicatesAndUnknownClassrooms() {
        ClassroomRecord c = edu.createClassroom("ed-school2", "Enrol", "ed-t2");
        assertTrue(edu.enrollStudent(c.classroomId(), "ed-s1"));
        assertTrue(edu.enrollStudent(c.classroomId(), "ed-s2"));
        // A second enrolment of ed-s1 is refused rather than repeated, so the list below holds
        // each student once, in enrolment order.
        assertFalse(edu.enrollStudent(c.classroomId(), "ed-s1"));
        assertFalse(edu.enrollStudent("ed-no-such-class", "ed-s1"));
        assertEquals(List.of("ed-s1", "ed-s2"), Hero.services().resolve(ClassroomService.class).getEnrollments(c.classroomId()));
    }

    @Test
    void assignmentsAreSubmittedAndGraded() {
        AssignmentService assignments = Hero.services().resolve(AssignmentService.class);
        ClassroomRecord c = edu.createClassroom("ed-school3", "Assign", "ed-t3");
        AssignmentRecord a = edu.createAssignment(c.classroomId(), "Build a farm", "desc", 1000L);
        SubmissionRecord s = edu.submitAssignment(a.assignmentId(), "ed-s3", "farm.schem");
        // A fresh submission starts ungraded; gradeSubmission returns a graded record, and the
        // student's submission list then holds that record.
        assertFalse(s.graded());
        SubmissionRecord graded = assignments.gradeSubmission(s.submissionId(), "A");
        assertTrue(graded.graded());
        assertEquals("A", graded.grade());
        assertEquals(List.of(graded), assignments.getStudentSubmissions("ed-s3"));
        assertEquals(List.of(a), assignments.getClassroomAssignments(c.classroomId()));
        // Unknown assignment or submission ids give null instead of throwing.
        assertNull(edu.submitAssignment("ed-no-such-assignment", "ed-s3", "x"));
        assertNull(assignments.gradeSubmission("ed-no-such-submission", "B"));
    }

    @Test
    void progressReadsTrackedActivityGradesAndTime() {
        ProgressTracker tracker = Hero.services().resolve(ProgressTracker.class);
        tracker.recordActivity("ed-s4", "ed-class4", "complete");
        tracker.recordActivity("ed-s4", "ed-class4", "view");
        tracker.recordGrade("ed-s4", new GradeRecord("ed-a1", "Quiz", "A", 90.0, 0L));
        tracker.recordGrade("ed-s4", new GradeRecord("ed-a2", "Quiz 2", "C", 70.0, 0L));
        tracker.addTime("ed-s4", "ed-class4", 20);
        tracker.addTime("ed-s4", "ed-class4", 10);
        ProgressReport p = edu.getProgress("ed-s4", "ed-class4");
        // One of the two recorded activities is complete, so 1 / 2 = 0.5; the grades average (90 +
        // 70) / 2 = 80, and the times add up to 20 + 10 = 30.
        assertEquals(0.5, p.completionRate());
        assertEquals(80.0, p.averageGrade());
        assertEquals(30, p.timeSpent());
        assertEquals(2, p.grades().size());
        ProgressTracker.GradeSummary summary = tracker.getGradeSummary("ed-s4");
        assertEquals(90.0, summary.highest());
        assertEquals(70.0, summary.lowest());
        // A classroom with no activity for this student gives a completion rate of 0.0.
        assertEquals(0.0, edu.getProgress("ed-s4", "ed-other-class").completionRate());
    }

    @Test
    void analyticsAndResourcesNeedAKnownClassroom() {
        ProgressTracker tracker = Hero.services().resolve(ProgressTracker.class);
        ClassroomRecord c = edu.createClassroom("ed-school5", "Analytics", "ed-t5");
        edu.enrollStudent(c.classroomId(), "ed-s5");
        edu.enrollStudent(c.classroomId(), "ed-s6");
        AssignmentRecord a = edu.createAssignment(c.classroomId(), "Task", "d", 0L);
        edu.submitAssignment(a.assignmentId(), "ed-s5", "x");
        tracker.recordActivity("ed-s5", c.classroomId(), "complete");
        ClassroomAnalytics analytics = edu.getClassroomAnalytics(c.classroomId());
        // The expected values 2, 1, 1 and 0.5 follow from two enrolments, one assignment, one
        // submission and one complete activity in this classroom.
        assertEquals(new ClassroomAnalytics(c.classroomId(), 2, 1, 1, 0.5), analytics);
        assertNull(edu.getClassroomAnalytics("ed-no-such-class"));
        assertTrue(edu.distributeResource(c.classroomId(), "ed-map"));
        assertFalse(edu.distributeResource("ed-no-such-class", "ed-map"));
    }

    @Test
    void reportCountsClassroomsEnrolmentsAndAssignments() {
        EducationDiagnostics diag = Hero.services().resolve(EducationDiagnostics.class);
        EducationReport before = diag.generateReport();
        ClassroomRecord c = edu.createClassroom("ed-school6", "Report", "ed-t6");
        edu.enrollStudent(c.classroomId(), "ed-s7");
        // The repeated enrolment of ed-s7 adds nothing, so enrolments grow by only one below.
        edu.enrollStudent(c.classroomId(), "ed-s7");
        edu.createAssignment(c.classroomId(), "T", "d", 0L);
        EducationReport after = diag.generateReport();
        assertEquals(before.totalClassrooms() + 1, after.totalClassrooms());
        assertEquals(before.totalEnrollments() + 1, after.totalEnrollments());
        assertEquals(before.totalAssignments() + 1, after.totalAssignments());
        // None of these calls should raise the error count.
        assertEquals(before.totalErrors(), after.totalErrors());
    }
}
