package com.mivetix.core.instancemanager;

record InstanceHealth(boolean healthy, int missingFiles, int corruptedFiles, long totalSize) {}
