/*
 * Outcome of one sync or conflict resolution, with counts and any error messages.
 */
package com.mivetix.core.companion;

import java.util.List;

public record SyncResult(
    String syncId,
    boolean success,
    long timestamp,
    int changesApplied,
    int conflictsResolved,
    List<String> errors
) {}
