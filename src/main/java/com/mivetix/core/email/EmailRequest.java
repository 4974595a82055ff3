package com.mivetix.core.email;

import java.util.Map;

/**
 * Represents an outbound email request.
 */
public record EmailRequest(
    String to,
    String from,
    String subject,
    String body,
    String templateId,
    Map<String, Object> templateData,
    java.util.List<String> attachments,
    boolean html
) {}
