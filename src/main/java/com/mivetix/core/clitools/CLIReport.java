/*
 * Totals of commands, per-module counts and errors for the CLI.
 */
package com.mivetix.core.clitools;

import java.util.Map;

public record CLIReport(long totalCommands, Map<String, Long> commandsByModule, long errorCount) {}
