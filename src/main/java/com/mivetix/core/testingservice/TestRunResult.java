package com.mivetix.core.testingservice;

/** The outcome of one run of a test suite in an environment; {@code status} is "passed" when every test passed, else "failed". */
public record TestRunResult(String runId, String suiteId, String environment, int totalTests, int passed, String status) {
}
