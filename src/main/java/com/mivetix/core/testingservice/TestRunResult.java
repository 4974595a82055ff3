/*
 * Summary of one suite run: total and passed counts plus status.
 */
package com.mivetix.core.testingservice;

public record TestRunResult(String runId, String suiteId, String environment, int totalTests, int passed, String status) {
}
