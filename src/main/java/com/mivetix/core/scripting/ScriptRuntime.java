/*
 * Immutable record of one runtime for a script, with creation time.
 */
package com.mivetix.core.scripting;

public record ScriptRuntime(String runtimeId, String scriptId, long createdAt, boolean active, long memoryBytes) {}
