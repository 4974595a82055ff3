/*
 * Immutable snapshot of scripting counters: executions split into successes and failures,
 * violations, API calls and errors.
 */
package com.mivetix.core.scripting;

public record ScriptingReport(
	long totalExecutions,
	long successfulExecutions,
	long failedExecutions,
	long totalViolations,
	long totalApiCalls,
	long errorCount
) {}
