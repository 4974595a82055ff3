package com.mivetix.api.crash;

import java.time.LocalDateTime;
import java.util.Map;

/** One crash with what was known about it. */
public record CrashReport(String id, LocalDateTime timestamp, Throwable exception, String threadName,
                          Map<String, String> systemInfo, String stackTrace, String logTail,
                          boolean uploaded, String uploadId) {}
