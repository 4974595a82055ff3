package com.mivetix.core.testingservice;

import java.util.List;

/** Lists the tests found flaky; no test results are handed to it, so it finds none. */
public class FlakyDetector {

    /** Returns at most {@code limit} flaky tests: none, since it is given no results to compare. */
    public List<FlakyTest> getFlakyTests(int limit) {
        return List.of();
    }
}
