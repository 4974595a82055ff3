/*
 * Immutable snapshot of a script's status text, start time and usage.
 */
package com.mivetix.core.scripting;

public record ScriptStatus(String scriptId, String status, long startedAt, long cpuTimeMs, long memoryBytes) {}
