/*
 * Immutable event counts plus recorded error messages keyed by source and message.
 */
package com.mivetix.core.privacy;

import java.util.Map;

public record PrivacyReport(long totalConsentChanges, long totalDataExports, long totalDeletionRequests, long errorCount, Map<String, String> errors) {}
