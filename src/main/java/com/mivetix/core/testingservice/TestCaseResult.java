/*
 * Outcome of one test case, with pass flag, duration and error text.
 */
package com.mivetix.core.testingservice;

public record TestCaseResult(String testId, String testName, boolean passed, long durationMs, String errorMessage) {
}
