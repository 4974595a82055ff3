package com.mivetix.core.testingservice;

/** Holds the test data of the testing service; the manager keeps it but does not call it yet. */
public class TestDataManager {
}
