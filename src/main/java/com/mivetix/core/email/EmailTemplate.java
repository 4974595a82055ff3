package com.mivetix.core.email;

import java.util.List;

/**
 * Email template with {{name}} placeholders.
 */
public record EmailTemplate(
    String id,
    String name,
    String subject,
    String body,
    List<String> variables,
    long createdAt,
    long updatedAt
) {}
