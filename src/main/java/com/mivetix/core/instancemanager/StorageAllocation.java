/*
 * Storage figures for one instance: allocated, used and free amounts.
 */
package com.mivetix.core.instancemanager;

public record StorageAllocation(String instanceId, long allocated, long used, long free) {}
