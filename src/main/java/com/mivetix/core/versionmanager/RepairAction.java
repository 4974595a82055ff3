package com.mivetix.core.versionmanager;

record RepairAction(String versionId, String action, boolean success, long timestamp) {}
