package com.mivetix.core.email;

/**
 * Campaign configuration for bulk email sending.
 */
public record Campaign(
    String id,
    String name,
    String templateId,
    java.util.List<String> recipientList,
    long scheduledAt,
    String status
) {}
