package com.mivetix.core.testingservice;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/** Lists the tests found flaky: those whose name has both a pass and a failure among the results handed to it. */
public class FlakyDetector {

    private final ConcurrentHashMap<String, FlakyTest> counts = new ConcurrentHashMap<>();

    /** Counts {@code result} as a pass or a failure of its test name. */
    public void record(TestCaseResult result) {
        counts.merge(result.testName(), new FlakyTest(result.testName(), result.passed() ? 1 : 0, result.passed() ? 0 : 1),
                (a, b) -> new FlakyTest(a.testName(), a.passes() + b.passes(), a.failures() + b.failures()));
    }

    /** Returns at most {@code limit} flaky tests, most failures first. */
    public List<FlakyTest> getFlakyTests(int limit) {
        return counts.values().stream()
                .filter(t -> t.passes() > 0 && t.failures() > 0)
                .sorted(Comparator.comparingInt(FlakyTest::failures).reversed().thenComparing(FlakyTest::testName))
                .limit(Math.max(limit, 0))
                .toList();
    }
}
