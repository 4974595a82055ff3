/*
 * Keeps six atomic counters for script executions, sandbox violations, API calls and errors, and
 * copies them into a ScriptingReport. The counters only grow; nothing here resets them.
 */
package com.mivetix.core.scripting;

import java.util.concurrent.atomic.AtomicLong;

public class ScriptingDiagnostics {
    private final AtomicLong totalExecutions = new AtomicLong(0);
    private final AtomicLong successfulExecutions = new AtomicLong(0);
    private final AtomicLong failedExecutions = new AtomicLong(0);
    private final AtomicLong totalViolations = new AtomicLong(0);
    private final AtomicLong totalApiCalls = new AtomicLong(0);
    private final AtomicLong errorCount = new AtomicLong(0);

    public void recordScriptExecution(boolean success) {
        // The total rises before the outcome counter, so successful plus failed matches the total
        // once concurrent calls complete.
        totalExecutions.incrementAndGet();
        if (success) {
            successfulExecutions.incrementAndGet();
        } else {
            failedExecutions.incrementAndGet();
        }
    }

    public void recordSandboxViolation() {
        totalViolations.incrementAndGet();
    }

    public void recordApiCall() {
        totalApiCalls.incrementAndGet();
    }

    public void recordError(String source, String message) {
        // Each call adds one to the error count, whatever the source.
        errorCount.incrementAndGet();
    }

    public long totalExecutions() {
        return totalExecutions.get();
    }

    public long successfulExecutions() {
        return successfulExecutions.get();
    }

    public long failedExecutions() {
        return failedExecutions.get();
    }

    public long totalViolations() {
        return totalViolations.get();
    }

    public long totalApiCalls() {
        return totalApiCalls.get();
    }

    public long errorCount() {
        return errorCount.get();
    }

    public ScriptingReport generateReport() {
        // Values are read one by one, so under concurrent recording the report may not reflect a
        // single moment.
        return new ScriptingReport(totalExecutions.get(), successfulExecutions.get(),
                failedExecutions.get(), totalViolations.get(), totalApiCalls.get(), errorCount.get());
    }
}
