/*
 * Records cross-device conflicts per user and moves each one from the open map to the resolved map
 * when it is resolved. detectConflicts creates one conflict per call and appends its id to the
 * user's id list. resolve moves a single conflict by id, and resolveAll walks a user's list and
 * then drops it. Nothing here removes resolved conflicts or lowers the counter.
 */
package com.mivetix.core.crossdevice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

public class ConflictResolver {

    private static final Logger log = LoggerFactory.getLogger(ConflictResolver.class);
    private final ConcurrentMap<String, CrossDeviceConflict> conflicts = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, List<String>> userConflicts = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, CrossDeviceConflict> resolvedConflicts = new ConcurrentHashMap<>();
    private final AtomicInteger resolvedCount = new AtomicInteger();

    public List<CrossDeviceConflict> detectConflicts(String userId, String dataType) {
        if (userId == null) return List.of();
        String id = UUID.randomUUID().toString();
        CrossDeviceConflict conflict = new CrossDeviceConflict(id, userId, dataType, "valueA", "valueB");
        conflicts.put(id, conflict);
        // The lists stay immutable: a second conflict merges [a] with [b] into a new list [a, b]
        // instead of changing the old one.
        userConflicts.merge(userId, List.of(id), (old, list) ->
                List.copyOf(Stream.concat(old.stream(), list.stream()).toList()));
        log.info("Conflict detected: {} for user {} type {}", id, userId, dataType);
        return List.of(conflict);
    }

    public boolean resolve(String conflictId, String strategy) {
        if (conflictId == null || strategy == null) return false;
        // The removal decides the result, so resolving the same id twice returns true the first
        // time and false after that. The strategy only appears in the log line.
        CrossDeviceConflict removed = conflicts.remove(conflictId);
        if (removed != null) {
            resolvedConflicts.put(conflictId, removed);
            resolvedCount.incrementAndGet();
            log.info("Conflict resolved: {} with strategy {}", conflictId, strategy);
            return true;
        }
        return false;
    }

    public int resolveAll(String userId, String strategy) {
        if (userId == null || strategy == null) return 0;
        List<String> ids = userConflicts.getOrDefault(userId, List.of());
        int count = 0;
        for (String id : ids) {
            // Ids that were already resolved one by one return false here and are not counted; for
            // ids [a, b] where a was resolved earlier, the result is 1.
            if (resolve(id, strategy)) count++;
        }
        userConflicts.remove(userId);
        return count;
    }

    public List<CrossDeviceConflict> getResolvedConflicts(String userId) {
        if (userId == null) return List.of();
        return resolvedConflicts.values().stream()
                .filter(c -> c.userId().equals(userId))
                .toList();
    }

    public int resolvedCount() {
        return resolvedCount.get();
    }
}
