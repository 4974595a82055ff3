package com.mivetix.core.testingservice;

/** The result of one test case of a run; {@code errorMessage} is null when it passed. */
public record TestCaseResult(String testId, String testName, boolean passed, long durationMs, String errorMessage) {
}
