package com.mivetix.core.email;

/**
 * Result of an email send operation.
 */
public record SendResult(
    String messageId,
    String jobId,
    boolean success,
    String errorMessage,
    long timestamp
) {}
