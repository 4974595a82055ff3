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
        int before = m.getTestHistory("test-0").size();
        TestRunResult run = m.runTestSuite("ts-smoke", "ci");
        assertEquals("ts-smoke", run.suiteId());
        assertTrue(run.passed() >= 1 && run.passed() < run.totalTests());
        assertEquals("failed", run.status());

        List<TestCaseResult> first = m.getTestHistory("test-0");
        assertEquals(before + 1, first.size());
        TestCaseResult passed = first.get(first.size() - 1);
        assertTrue(passed.passed());
        assertEquals(100L, passed.durationMs());
        assertNull(passed.errorMessage());
        assertEquals(passed, m.getTestResult(passed.testId()));

        List<TestCaseResult> last = m.getTestHistory("test-" + (run.totalTests() - 1));
        TestCaseResult failed = last.get(last.size() - 1);
        assertEquals(false, failed.passed());
        assertEquals("Assertion failed", failed.errorMessage());
        assertTrue(m.getTestHistory("test-" + run.totalTests()).isEmpty());
    }

    @Test
    void eachRunHasAFreshIdAndUnknownLookupsAreEmpty() {
        TestingServiceManager m = testing();
        assertNotEquals(m.runTestSuite("ts-a", "ci").runId(), m.runTestSuite("ts-a", "ci").runId());
        assertNull(m.getTestResult("ts-no-such-id"));
        assertEquals(List.of(), m.getTestHistory("ts-no-such-name"));
    }

    @Test
    void testsWithBothAPassAndAFailureAreFlakyMostFailuresFirst() {
        TestingServiceManager m = testing();
        FlakyDetector detector = Hero.services().resolve(FlakyDetector.class);
        m.runTestSuite("ts-flaky", "ci");
        m.runTestSuite("ts-flaky", "ci");
        detector.record(new TestCaseResult("ts-flaky-1", "test-9", true, 100L, null));
        detector.record(new TestCaseResult("ts-flaky-2", "ts-flaky-b", true, 100L, null));
        detector.record(new TestCaseResult("ts-flaky-3", "ts-flaky-b", false, 100L, "Assertion failed"));
        detector.record(new TestCaseResult("ts-flaky-4", "ts-flaky-c", true, 100L, null));
        assertEquals(List.of("test-9", "ts-flaky-b"), m.getFlakyTests(5).stream().map(FlakyTest::testName).toList());
        assertEquals(1, m.getFlakyTests(5).get(0).passes());
        assertEquals(new FlakyTest("ts-flaky-b", 1, 1), m.getFlakyTests(5).get(1));
        assertEquals(1, m.getFlakyTests(1).size());
    }

    @Test
    void coverageAndFlakyDelegate() {
        TestingServiceManager m = testing();
        TestRunResult run = m.runTestSuite("ts-cov", "ci");
        assertEquals(new CoverageReport(run.runId(), 0, 0), m.getCoverageReport(run.runId()));
        assertTrue(m.getFlakyTests(5).size() <= 5);
    }
}
