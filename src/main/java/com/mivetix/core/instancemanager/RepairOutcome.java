package com.mivetix.core.instancemanager;

record RepairOutcome(boolean success, String action, String message) {}
