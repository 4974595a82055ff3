package com.mivetix.core.instancemanager;

record StorageAllocation(String instanceId, long allocated, long used, long free) {}
