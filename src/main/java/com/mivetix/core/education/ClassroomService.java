/*
 * Holds classrooms and, per classroom, a list of enrolled student ids, both in memory and keyed by
 * a generated UUID. create stores the record and an empty enrollment list together, and delete
 * removes both, so the two maps share the same keys. addEnrollment is package-private and does no
 * checks; EducationManager.enrollStudent checks that the classroom exists and rejects duplicates
 * before calling it.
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

public class ClassroomService {

    private static final Logger log = LoggerFactory.getLogger(ClassroomService.class);
    private final Map<String, ClassroomRecord> classrooms = new ConcurrentHashMap<>();
    private final Map<String, List<String>> enrollments = new ConcurrentHashMap<>();

    public ClassroomRecord create(String institutionId, String name, String teacherId) {
        String id = UUID.randomUUID().toString();
        ClassroomRecord record = new ClassroomRecord(id, institutionId, name, teacherId, Instant.now());
        classrooms.put(id, record);
        enrollments.put(id, new ArrayList<>());
        log.info("Classroom created: {} - {}", id, name);
        return record;
    }

    public ClassroomRecord get(String classroomId) {
        return classrooms.get(classroomId);
    }

    /**
     * Only the name changes; institution, teacher and creation time carry over from the stored
     * record. An unknown id returns null and stores nothing.
     */
    public ClassroomRecord update(String classroomId, String name) {
        ClassroomRecord existing = classrooms.get(classroomId);
        if (existing == null) return null;
        ClassroomRecord updated = new ClassroomRecord(
            classroomId, existing.institutionId(), name,
            existing.teacherId(), existing.createdAt());
        classrooms.put(classroomId, updated);
        log.info("Classroom updated: {}", classroomId);
        return updated;
    }

    public boolean delete(String classroomId) {
        ClassroomRecord removed = classrooms.remove(classroomId);
        // The enrollment list is dropped only when a classroom was actually removed; an unknown id
        // returns false.
        if (removed != null) {
            enrollments.remove(classroomId);
            log.info("Classroom deleted: {}", classroomId);
            return true;
        }
        return false;
    }

    public List<ClassroomRecord> listByInstitution(String institutionId) {
        return classrooms.values().stream()
            .filter(c -> c.institutionId().equals(institutionId))
            .toList();
    }

    /**
     * For a known classroom this is the live list, so later enrollments show up in it; an unknown
     * id gets an immutable empty list.
     */
    public List<String> getEnrollments(String classroomId) {
        return enrollments.getOrDefault(classroomId, List.of());
    }

    public int classCount() {
        return classrooms.size();
    }

    /**
     * No existence or duplicate check here, and an unknown classroom id still gets a list created
     * for it.
     */
    void addEnrollment(String classroomId, String studentId) {
        enrollments.computeIfAbsent(classroomId, k -> new ArrayList<>()).add(studentId);
    }

    Map<String, ClassroomRecord> getClassrooms() {
        return classrooms;
    }
}
