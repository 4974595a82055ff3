package com.mivetix.core.instancemanager;

record ImportResult(boolean success, String instanceId, String message) {}
