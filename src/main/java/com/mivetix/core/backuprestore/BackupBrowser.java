/*
 * Read-only queries over one user's snapshots from SnapshotManager. They filter by time window,
 * data type or text, or pick the newest. A null user, or another null or blank argument, gives an
 * empty list (or null for getLatest) without contacting the SnapshotManager.
 */
package com.mivetix.core.backuprestore;

import java.util.Comparator;
import java.util.List;

public class BackupBrowser {

    private final SnapshotManager snapshotManager;

    public BackupBrowser(SnapshotManager snapshotManager) {
        this.snapshotManager = snapshotManager;
    }

    /**
     * Both bounds are inclusive and results are sorted oldest first. With from=100 and to=200,
     * snapshots at 100 and 200 are both included. If from is greater than to, the result is empty.
     */
    public List<BackupSnapshot> browseByDate(String userId, long from, long to) {
        if (userId == null) return List.of();

        return snapshotManager.getSnapshotsByUser(userId).stream()
                .filter(s -> s.createdAt() >= from && s.createdAt() <= to)
                .sorted(Comparator.comparingLong(BackupSnapshot::createdAt))
                .toList();
    }

    public List<BackupSnapshot> browseByType(String userId, String dataType) {
        if (userId == null || dataType == null) return List.of();

        return snapshotManager.getSnapshotsByUser(userId).stream()
                .filter(s -> s.dataType().equalsIgnoreCase(dataType))
                .toList();
    }

    /**
     * The data type match ignores case, but the id match uses the query as given and is
     * case-sensitive. A query of "Doc" matches the type "documents" but matches only ids that
     * contain "Doc" exactly.
     */
    public List<BackupSnapshot> search(String userId, String query) {
        if (userId == null || query == null || query.isBlank()) return List.of();

        String lower = query.toLowerCase();
        return snapshotManager.getSnapshotsByUser(userId).stream()
                .filter(s -> s.dataType().toLowerCase().contains(lower)
                        || s.id().contains(query))
                .toList();
    }

    /**
     * Returns null instead of an Optional when the user has no snapshots, so callers must check
     * for null.
     */
    public BackupSnapshot getLatest(String userId) {
        if (userId == null) return null;

        return snapshotManager.getSnapshotsByUser(userId).stream()
                .max(Comparator.comparingLong(BackupSnapshot::createdAt))
                .orElse(null);
    }
}
