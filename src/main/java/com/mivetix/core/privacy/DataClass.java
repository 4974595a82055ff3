/*
 * Handling rules for one data type: category, retention, encryption, sensitivity.
 */
package com.mivetix.core.privacy;

public record DataClass(String dataType, String category, long retentionDays, boolean encrypted, boolean sensitive) {}
