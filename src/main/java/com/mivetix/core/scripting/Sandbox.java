/*
 * Immutable CPU and memory limits and usage for one runtime's sandbox.
 */
package com.mivetix.core.scripting;

public record Sandbox(String sandboxId, String runtimeId, long maxMemoryBytes, long maxCpuMs,
                      long usedCpuMs, long usedMemoryBytes) {}
