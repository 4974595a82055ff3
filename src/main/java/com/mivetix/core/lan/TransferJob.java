package com.mivetix.core.lan;

import java.time.Instant;

/**
 * File transfer job.
 */
public record TransferJob(
    String jobId,
    String sessionId,
    String fileName,
    long size,
    String status,
    Instant createdAt
) {}
