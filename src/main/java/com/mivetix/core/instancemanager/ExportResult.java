package com.mivetix.core.instancemanager;

record ExportResult(boolean success, String instanceId, String filePath, long sizeBytes) {}
