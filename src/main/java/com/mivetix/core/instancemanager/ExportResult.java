/*
 * Outcome of one export: success flag, instance, target path and size.
 */
package com.mivetix.core.instancemanager;

public record ExportResult(boolean success, String instanceId, String filePath, long sizeBytes) {}
