/*
 * Per-test tally of passing and failing results, keyed by test name.
 */
package com.mivetix.core.testingservice;

public record FlakyTest(String testName, int passes, int failures) {
}
