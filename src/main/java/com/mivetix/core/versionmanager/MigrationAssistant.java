/*
 * Checks and records migrations between version ids, builds a direct path between them, and
 * decides by numeric comparison whether a move goes forward. migrate and canMigrate work apart:
 * migrate never calls canMigrate. Only successful migrations enter the history.
 */
package com.mivetix.core.versionmanager;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MigrationAssistant {
    private static final Logger log = LoggerFactory.getLogger(MigrationAssistant.class);
    private final CopyOnWriteArrayList<MigrationResult> migrationHistory = new CopyOnWriteArrayList<>();

    public MigrationResult migrate(String fromVersion, String toVersion) {
        if (fromVersion == null || toVersion == null || fromVersion.isBlank() || toVersion.isBlank()) {
            // Rejected requests return a result but are not added to the history.
            return new MigrationResult(false, fromVersion, toVersion, "Invalid version parameters");
        }
        if (fromVersion.equals(toVersion)) {
            return new MigrationResult(false, fromVersion, toVersion, "Source and target are the same");
        }
        log.info("Migrating from {} to {}", fromVersion, toVersion);
        var result = new MigrationResult(true, fromVersion, toVersion,
                "Migration from " + fromVersion + " to " + toVersion + " completed");
        migrationHistory.add(result);
        return result;
    }

    public List<String> getMigrationPath(String fromVersion, String toVersion) {
        if (fromVersion == null || toVersion == null) return List.of();
        var path = new ArrayList<String>();
        path.add(fromVersion);
        path.add(toVersion);
        // Always the two endpoints, even when they are equal.
        return List.copyOf(path);
    }

    public boolean canMigrate(String fromVersion, String toVersion) {
        if (fromVersion == null || toVersion == null) return false;
        try {
            String[] from = fromVersion.split("\\.");
            String[] to = toVersion.split("\\.");
            for (int i = 0; i < Math.max(from.length, to.length); i++) {
                int f = i < from.length ? Integer.parseInt(from[i].replaceAll("[^0-9]", "")) : 0;
                int t = i < to.length ? Integer.parseInt(to[i].replaceAll("[^0-9]", "")) : 0;
                // The first segment that differs decides: "1.20.4" → "1.21" stops at 20 vs 21 and
                // returns true.
                if (f != t) return t > f;
            }
            // Equal ids, and ids that differ only by trailing zero segments ("1.21" vs "1.21.0"),
            // pass here even though migrate rejects identical ids.
            return true;
        } catch (NumberFormatException e) {
            // A segment with no digits, such as "rc", strips to "" and fails to parse, so the
            // answer is false.
            return false;
        }
    }

    public List<MigrationResult> getMigrationHistory() {
        return List.copyOf(migrationHistory);
    }
}
