/*
 * A named test's outcome, with its pass flag and an explanatory message.
 */
package com.mivetix.core.repair;

public record TestResult(String testName, boolean passed, String message) {}
