/*
 * Immutable error record with source, message, timestamp and severity label.
 */
package com.mivetix.core.webdashboard;

public record ErrorEntry(String source, String message, long timestamp, String severity) {}
