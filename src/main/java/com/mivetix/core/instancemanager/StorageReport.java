package com.mivetix.core.instancemanager;

/** Storage report record. */
public record StorageReport(long totalAllocated, long totalUsed, long totalFree, int instanceCount) {}
