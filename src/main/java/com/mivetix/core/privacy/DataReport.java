/*
 * Snapshot of one user's data classes, consent flags and retention label.
 */
package com.mivetix.core.privacy;

import java.util.List;
import java.util.Map;

public record DataReport(String userId, List<DataClass> dataClasses, Map<String, Boolean> consents, String retentionPolicy) {}
