/*
 * Tallies passes and failures per test name. record merges each result into a concurrent map,
 * adding to the existing counts when the name is already there. getFlakyTests returns only tests
 * with both passes and failures, most failures first, with ties ordered by name.
 */
package com.mivetix.core.testingservice;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class FlakyDetector {

    private final ConcurrentHashMap<String, FlakyTest> counts = new ConcurrentHashMap<>();

    public void record(TestCaseResult result) {
        counts.merge(result.testName(), new FlakyTest(result.testName(), result.passed() ? 1 : 0, result.passed() ? 0 : 1),
                (a, b) -> new FlakyTest(a.testName(), a.passes() + b.passes(), a.failures() + b.failures()));
    }

    public List<FlakyTest> getFlakyTests(int limit) {
        // A negative limit becomes 0, since Stream.limit rejects negatives, so the list is then
        // empty.
        return counts.values().stream()
                .filter(t -> t.passes() > 0 && t.failures() > 0)
                .sorted(Comparator.comparingInt(FlakyTest::failures).reversed().thenComparing(FlakyTest::testName))
                .limit(Math.max(limit, 0))
                .toList();
    }
}
