/*
 * Thread-safe in-memory map of backup records keyed by backupId, used as the backing store for
 * BackupManager.
 */
package com.mivetix.core.backup;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class BackupStore {

    private final Map<String, BackupRecord> backups = new ConcurrentHashMap<>();

    /**
     * Works as an insert or replace: a record whose id is already present overwrites the existing
     * entry.
     */
    public void add(BackupRecord record) {
        backups.put(record.backupId(), record);
    }

    public void remove(String backupId) {
        backups.remove(backupId);
    }

    public Optional<BackupRecord> get(String backupId) {
        return Optional.ofNullable(backups.get(backupId));
    }

    /**
     * Returns an unmodifiable copy, so callers can remove records while iterating over it.
     */
    public List<BackupRecord> getAll() {
        return List.copyOf(backups.values());
    }

    /**
     * Unlike getAll, this returns a list built with Collectors.toList, so callers should not count
     * on it being unmodifiable.
     */
    public List<BackupRecord> getByState(BackupState state) {
        return backups.values().stream()
                .filter(b -> b.state() == state)
                .collect(Collectors.toList());
    }

    public int count() {
        return backups.size();
    }

    public void clear() {
        backups.clear();
    }
}
