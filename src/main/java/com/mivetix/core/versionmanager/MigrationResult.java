package com.mivetix.core.versionmanager;

record MigrationResult(boolean success, String fromVersion, String toVersion, String message) {}
