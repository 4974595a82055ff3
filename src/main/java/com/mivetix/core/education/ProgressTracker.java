/*
 * Tracks each student's activities, grades and time in memory. Activities and time are keyed by
 * "studentId:classroomId", while grades are keyed by student and then by assignment id. The
 * completion rate is the share of a student's recorded activities in a classroom whose text is
 * exactly "complete". getProgress combines these sources, but because grades carry no classroom,
 * its grades and averageGrade cover all of the student's graded assignments.
 */
package com.mivetix.core.education;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProgressTracker {

    private final Map<String, List<ActivityRecord>> activityLog = new ConcurrentHashMap<>();
    private final Map<String, Map<String, GradeRecord>> studentGrades = new ConcurrentHashMap<>();
    private final Map<String, Long> timeSpent = new ConcurrentHashMap<>();

    public ProgressReport getProgress(String studentId, String classroomId) {
        // An unknown student gets an empty list; toList gives an unmodifiable snapshot of the
        // grades.
        List<GradeRecord> grades = studentGrades.getOrDefault(studentId, new HashMap<>())
            .values().stream().toList();
        double completionRate = getCompletionRate(studentId, classroomId);
        double averageGrade = grades.stream()
            .mapToDouble(GradeRecord::score).average().orElse(0.0);
        // The key must match the "studentId:classroomId" format that addTime writes.
        long time = timeSpent.getOrDefault(studentId + ":" + classroomId, 0L);
        return new ProgressReport(studentId, classroomId, completionRate,
            averageGrade, time, grades);
    }

    public void recordActivity(String studentId, String classroomId, String activity) {
        String key = studentId + ":" + classroomId;
        activityLog.computeIfAbsent(key, k -> new ArrayList<>())
            .add(new ActivityRecord(studentId, classroomId, activity, Instant.now()));
    }

    /**
     * Example: activities "start", "complete", "view", "complete" give 2 / 4 = 0.5. The comparison
     * is exact and case-sensitive, and no activities returns 0.0 so the division never sees a zero
     * size.
     */
    public double getCompletionRate(String studentId, String classroomId) {
        String key = studentId + ":" + classroomId;
        List<ActivityRecord> activities = activityLog.get(key);
        if (activities == null || activities.isEmpty()) {
            return 0.0;
        }
        long completed = activities.stream()
            .filter(a -> "complete".equals(a.activity()))
            .count();
        return (double) completed / activities.size();
    }

    /**
     * With no grades, the average, highest and lowest are all 0.0 and the count is 0.
     */
    public GradeSummary getGradeSummary(String studentId) {
        Map<String, GradeRecord> grades = studentGrades.getOrDefault(studentId, new HashMap<>());
        double avg = grades.values().stream().mapToDouble(GradeRecord::score).average().orElse(0.0);
        double max = grades.values().stream().mapToDouble(GradeRecord::score).max().orElse(0.0);
        double min = grades.values().stream().mapToDouble(GradeRecord::score).min().orElse(0.0);
        return new GradeSummary(avg, max, min, grades.size());
    }

    public long getTimeSpent(String studentId, String classroomId) {
        return timeSpent.getOrDefault(studentId + ":" + classroomId, 0L);
    }

    /**
     * merge adds to the running total. Example: addTime with 30 and then 15 gives 45.
     */
    public void addTime(String studentId, String classroomId, long minutes) {
        String key = studentId + ":" + classroomId;
        timeSpent.merge(key, minutes, Long::sum);
    }

    /**
     * A second grade for the same assignment replaces the first, so each assignment counts once in
     * averages.
     */
    public void recordGrade(String studentId, GradeRecord grade) {
        studentGrades.computeIfAbsent(studentId, k -> new ConcurrentHashMap<>())
            .put(grade.assignmentId(), grade);
    }

    public record GradeSummary(double average, double highest,
                               double lowest, int totalGrades) {
    }

    private record ActivityRecord(String studentId, String classroomId,
                                  String activity, Instant timestamp) {
    }
}
