/*
 * Health of one instance; file counts of -1 mark a rejected id.
 */
package com.mivetix.core.instancemanager;

public record InstanceHealth(boolean healthy, int missingFiles, int corruptedFiles, long totalSize) {}
