/*
 * Carries one log event: id, time, severity, origin fields such as logger, subsystem and thread,
 * correlation and session ids, the message, extra properties, and exception text.
 */
package com.mivetix.core.logging;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;

public record LogEntry(
        UUID logId,
        Instant timestamp,
        LogLevel severity,
        String category,
        String subsystem,
        String loggerName,
        long threadId,
        String correlationId,
        String sessionId,
        String message,
        Map<String, Object> properties,
        String exceptionDetails,
        String stackTrace
) {}
