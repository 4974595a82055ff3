/*
 * Immutable classroom data; ClassroomService.update rebuilds it, changing only the name.
 */
package com.mivetix.core.education;

import java.time.Instant;

public record ClassroomRecord(String classroomId, String institutionId,
                              String name, String teacherId,
                              Instant createdAt) {
}
