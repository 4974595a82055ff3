package com.mivetix.core.testingservice;

/** A test that both passed and failed across runs. */
public record FlakyTest(String testName, int passes, int failures) {
}
