/*
 * Counts classroom, enrollment, assignment and error events in atomic counters and logs each event
 * as it happens. EducationManager calls the record methods after each successful create or enroll.
 * generateReport takes a snapshot of the four counters with a timestamp. The counts record events
 * since construction or the last reset, not the number of objects currently stored, so deleting a
 * classroom lowers nothing.
 */
package com.mivetix.core.education;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.concurrent.atomic.AtomicInteger;

public class EducationDiagnostics {

    private static final Logger log = LoggerFactory.getLogger(EducationDiagnostics.class);
    private final AtomicInteger classroomCount = new AtomicInteger();
    private final AtomicInteger enrollmentCount = new AtomicInteger();
    private final AtomicInteger assignmentCount = new AtomicInteger();
    private final AtomicInteger errorCount = new AtomicInteger();

    public void recordClassroomCreated() {
        classroomCount.incrementAndGet();
        log.info("Education diagnostics: classroom created");
    }

    public void recordEnrollment() {
        enrollmentCount.incrementAndGet();
        log.info("Education diagnostics: enrollment recorded");
    }

    public void recordAssignment() {
        assignmentCount.incrementAndGet();
        log.info("Education diagnostics: assignment recorded");
    }

    public void recordError() {
        errorCount.incrementAndGet();
        log.warn("Education diagnostics: error recorded");
    }

    public int totalClassrooms() {
        return classroomCount.get();
    }

    public int totalEnrollments() {
        return enrollmentCount.get();
    }

    public int totalAssignments() {
        return assignmentCount.get();
    }

    public int errorCount() {
        return errorCount.get();
    }

    public EducationReport generateReport() {
        // Each counter is read on its own, so an increment racing with this call can appear in one
        // field and not yet in another.
        return new EducationReport(
            classroomCount.get(), enrollmentCount.get(),
            assignmentCount.get(), errorCount.get(), Instant.now());
    }

    /**
     * Zeroes every counter; later reports count only events after this call.
     */
    public void reset() {
        classroomCount.set(0);
        enrollmentCount.set(0);
        assignmentCount.set(0);
        errorCount.set(0);
    }
}
