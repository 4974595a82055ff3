/*
 * Repair outcome; repairRuntime reads only its success flag.
 */
package com.mivetix.core.javamanager;

public record RepairResult(boolean success, String runtimeId, String action, String message) {}
