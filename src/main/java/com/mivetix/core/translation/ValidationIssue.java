/*
 * One validation result for a key, with a message and a severity label such as error, warning or
 * info.
 */
package com.mivetix.core.translation;

public record ValidationIssue(
        String issueId,
        String jobId,
        String key,
        String message,
        String severity
) {}
