package com.mivetix.core.instancemanager;

/** Storage report record. */
record StorageReport(long totalAllocated, long totalUsed, long totalFree, int instanceCount) {}
