package com.mivetix.core.email;

/**
 * Status of an email delivery job.
 */
public record DeliveryStatus(
    String jobId,
    String status,           // e.g. delivered, failed
    long sentAt,
    long deliveredAt,
    String errorMessage,
    int attempts
) {}
