/*
 * Records rollbacks per update id and keeps a list of backup names that is trimmed from its oldest
 * end. rollback appends a successful result for any non-null id. canRollback turns false for an id
 * once such a result exists, so a caller that checks first allows one rollback per id.
 */
package com.mivetix.core.autoupdater;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * RollbackController manages rollbacks of failed or unwanted updates.
 */
public class RollbackController {
    private static final Logger log = LoggerFactory.getLogger(RollbackController.class);
    private final CopyOnWriteArrayList<RollbackResult> rollbackHistory = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<String> backups = new CopyOnWriteArrayList<>();

    public RollbackResult rollback(String updateId) {
        if (updateId == null) {
            // A null id gets a failed result with an empty id, and that result is not added to the
            // history.
            return new RollbackResult(false, "", "No update ID");
        }

        RollbackResult result = new RollbackResult(true, updateId, "Rollback completed");
        rollbackHistory.add(result);
        log.info("Rollback performed for: {}", updateId);
        return result;
    }

    public boolean canRollback(String updateId) {
        return updateId != null &&
               rollbackHistory.stream().noneMatch(r -> r.updateId().equals(updateId));
    }

    public List<RollbackResult> getRollbackHistory() {
        return List.copyOf(rollbackHistory);
    }

    public void cleanupOldBackups(int keepCount) {
        // Removes from index 0, the oldest entry. With five backups and keepCount 2, three
        // removals leave the last two; a zero or negative keepCount empties the list.
        while (backups.size() > keepCount) {
            backups.remove(0);
        }
        log.info("Cleaned up backups, keeping {}", keepCount);
    }

    public List<String> getAvailableBackups() {
        return List.copyOf(backups);
    }
}
