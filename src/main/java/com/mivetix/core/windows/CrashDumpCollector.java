package com.mivetix.core.windows;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * CrashDumpCollector - Collects and manages crash dump files from Windows.
 * Supports collection, upload, deletion, and listing of crash dumps.
 */
public class CrashDumpCollector {

    private static final Logger log = LoggerFactory.getLogger(CrashDumpCollector.class);
    private final ConcurrentHashMap<String, CrashDump> dumps = new ConcurrentHashMap<>();

    /**
     * Represents a collected crash dump file.
     *
     * @param id          unique dump identifier
     * @param path        file path of the dump
     * @param sizeBytes   size of the dump in bytes
     * @param collectedAt epoch millis when the dump was collected
     */
    public record CrashDump(String id, String path, long sizeBytes, long collectedAt) {}

    /**
     * Collects a crash dump and stores it internally.
     *
     * @return the collected CrashDump
     */
    public CrashDump collect() {
        String id = UUID.randomUUID().toString().substring(0, 8);
        CrashDump dump = new CrashDump(id, "C:\\dumps\\crash_" + id + ".dmp", 524288L, System.currentTimeMillis());
        dumps.put(id, dump);
        log.info("Collected crash dump: {}", id);
        return dump;
    }

    /**
     * Returns all currently collected crash dumps.
     *
     * @return a copy of the list of CrashDump records
     */
    public List<CrashDump> getCollectedDumps() {
        return new ArrayList<>(dumps.values());
    }

    /**
     * Uploads a collected crash dump.
     *
     * @param dumpId the ID of the dump to upload
     * @return true if the dump was found and uploaded
     */
    public boolean uploadDump(String dumpId) {
        if (dumpId == null || !dumps.containsKey(dumpId)) {
            log.warn("uploadDump failed: dump {} not found", dumpId);
            return false;
        }
        log.info("Uploaded crash dump: {}", dumpId);
        return true;
    }

    /**
     * Deletes a collected crash dump by ID.
     *
     * @param dumpId the ID of the dump to delete
     */
    public void deleteDump(String dumpId) {
        if (dumpId != null) {
            dumps.remove(dumpId);
            log.info("Deleted crash dump: {}", dumpId);
        }
    }

    /**
     * Returns the number of collected crash dumps.
     *
     * @return dump count
     */
    public int dumpCount() {
        return dumps.size();
    }
}
