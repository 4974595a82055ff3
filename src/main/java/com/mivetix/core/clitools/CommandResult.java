/*
 * Outcome of a CLI command: output, error text, duration and exit code.
 */
package com.mivetix.core.clitools;

public record CommandResult(boolean success, String output, String error, long durationMs, int exitCode) {}
