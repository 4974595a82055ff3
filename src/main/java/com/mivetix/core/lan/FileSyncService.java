/*
 * Tracks file-sharing jobs by id and keeps an append-only history of shared jobs. shareFile
 * creates a job already marked "completed" and records only the byte count. cancelTransfer
 * replaces a job's record in the id map with a "cancelled" copy. The history list keeps each
 * record as it was first shared.
 */
package com.mivetix.core.lan;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FileSyncService {
    private static final Logger log = LoggerFactory.getLogger(FileSyncService.class);

    private final Map<String, TransferJob> transfers = new ConcurrentHashMap<>();
    private final List<TransferJob> transferHistory = new ArrayList<>();

    public TransferJob shareFile(String sessionId, String fileName, byte[] data) {
        String id = UUID.randomUUID().toString();
        // Null data is treated as an empty file of size 0.
        long size = data == null ? 0 : data.length;
        TransferJob job = new TransferJob(id, sessionId, fileName, size, "completed", Instant.now());
        transfers.put(id, job);
        // The history gets the same record, and later status changes in transfers do not update
        // it.
        transferHistory.add(job);
        log.info("File shared: {} - {} ({} bytes)", id, fileName, size);
        return job;
    }

    public TransferJob receiveFile(String jobId) {
        TransferJob job = transfers.get(jobId);
        // Returns the stored job, or null for an unknown id. Only the size was kept, not the file
        // content.
        return job;
    }

    public String getTransferStatus(String jobId) {
        TransferJob job = transfers.get(jobId);
        return job == null ? "not_found" : job.status();
    }

    public boolean cancelTransfer(String jobId) {
        TransferJob existing = transfers.get(jobId);
        if (existing == null) return false;
        // Any existing job is marked "cancelled" whatever its current status, and keeps its
        // original createdAt.
        TransferJob cancelled = new TransferJob(jobId, existing.sessionId(), existing.fileName(),
                existing.size(), "cancelled", existing.createdAt());
        transfers.put(jobId, cancelled);
        log.info("Transfer cancelled: {}", jobId);
        return true;
    }

    public List<TransferJob> getActiveTransfers() {
        return transfers.values().stream()
                .filter(t -> "in_progress".equals(t.status()) || "pending".equals(t.status()))
                .toList();
    }

    public List<TransferJob> getTransferHistory() {
        return List.copyOf(transferHistory);
    }

    Map<String, TransferJob> getTransfers() {
        // Returns the live map to package code, not a copy.
        return transfers;
    }
}
