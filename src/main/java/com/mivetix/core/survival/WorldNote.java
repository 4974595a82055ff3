/*
 * Immutable note pinned to a world position; withContent returns a copy with only the text
 * replaced.
 */
package com.mivetix.core.survival;

import java.time.Instant;

public record WorldNote(
    String noteId,
    String worldId,
    String title,
    String content,
    String category,
    double x,
    double y,
    double z,
    Instant created
) {
    public WorldNote withContent(String c) {
        return new WorldNote(noteId, worldId, title, c, category, x, y, z, created);
    }
}
