package com.mivetix.core.email;

/**
 * Rendered email after template processing.
 */
public record RenderedEmail(
    String subject,
    String body,
    boolean html
) {}
