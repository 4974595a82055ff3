/*
 * Runs suites through the shared TestingServiceManager and checks the per-test history that each
 * run appends to. A run yields results named test-0 to test-(total−1): the passing results come
 * first and every failure carries "Assertion failed". Flaky tests are found by FlakyDetector from
 * names that have both passed and failed. Other tests run suites on the same manager, so counts
 * are taken as differences.
 */
package com.mivetix.core.testingservice;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TestingServiceManagerTest {

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
    }

    private static TestingServiceManager testing() {
        return Hero.services().resolve(TestingServiceManager.class);
    }

    @Test
    void runRecordsOneResultPerTestPassingThePassedFirst() {
        TestingServiceManager m = testing();
        // The history size is read before the run because earlier tests may already have added
        // results for test-0.
        int before = m.getTestHistory("test-0").size();
        TestRunResult run = m.runTestSuite("ts-smoke", "ci");
        assertEquals("ts-smoke", run.suiteId());
        assertEquals(before + 1, m.getTestHistory("test-0").size());
        for (int i = 0; i < run.totalTests(); i++) {
            List<TestCaseResult> history = m.getTestHistory("test-" + i);
            TestCaseResult latest = history.get(history.size() - 1);
            // Results are ordered so that index i passes exactly when i is below the run's passed
            // count.
            assertEquals(i < run.passed(), latest.passed());
            assertEquals(latest.passed() ? null : "Assertion failed", latest.errorMessage());
            assertEquals(latest, m.getTestResult(latest.testId()));
        }
        // No result exists for the index just past the last test.
        assertTrue(m.getTestHistory("test-" + run.totalTests()).isEmpty());
    }

    @Test
    void eachRunHasAFreshIdAndUnknownLookupsAreEmpty() {
        TestingServiceManager m = testing();
        // Running the same suite twice gives two different run ids.
        assertNotEquals(m.runTestSuite("ts-a", "ci").runId(), m.runTestSuite("ts-a", "ci").runId());
        assertNull(m.getTestResult("ts-no-such-id"));
        assertEquals(List.of(), m.getTestHistory("ts-no-such-name"));
    }

    @Test
    void testsWithBothAPassAndAFailureAreFlakyMostFailuresFirst() {
        TestingServiceManager m = testing();
        FlakyDetector detector = Hero.services().resolve(FlakyDetector.class);
        // Assuming the run has at least one failure, the passed count is the index of the first
        // failing test, so failing names a test that fails in every run.
        String failing = "test-" + m.runTestSuite("ts-flaky", "ci").passed();
        m.runTestSuite("ts-flaky", "ci");
        // Recording a pass for the always-failing test makes it flaky. ts-flaky-b has one pass and
        // one failure, and ts-flaky-c only passes, so it is not flaky.
        detector.record(new TestCaseResult("ts-flaky-1", failing, true, 100L, null));
        detector.record(new TestCaseResult("ts-flaky-2", "ts-flaky-b", true, 100L, null));
        detector.record(new TestCaseResult("ts-flaky-3", "ts-flaky-b", false, 100L, "Assertion failed"));
        detector.record(new TestCaseResult("ts-flaky-4", "ts-flaky-c", true, 100L, null));
        // The test failing in two runs sorts ahead of ts-flaky-b, which failed once.
        assertEquals(List.of(failing, "ts-flaky-b"), m.getFlakyTests(5).stream().map(FlakyTest::testName).toList());
        assertEquals(1, m.getFlakyTests(5).get(0).passes());
        assertEquals(new FlakyTest("ts-flaky-b", 1, 1), m.getFlakyTests(5).get(1));
        // The argument caps the number of flaky tests returned.
        assertEquals(1, m.getFlakyTests(1).size());
    }
}
