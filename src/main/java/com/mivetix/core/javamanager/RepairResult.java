package com.mivetix.core.javamanager;

record RepairResult(boolean success, String runtimeId, String action, String message) {}
