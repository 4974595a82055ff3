/*
 * Tests the scheduling layer: the tick-based Scheduler API, the TaskScheduler that runs
 * TaskDefinitions with statuses, dependencies, retries, timeouts and cancellation, and the
 * DependencyAnalyzer. Submitted tasks run on other threads, so the tests poll with await until a
 * status or counter changes rather than asserting at once. Counters such as completed, failed and
 * cancelled counts are read before submitting and compared as deltas or lower bounds. Several
 * tests hold a task open with a CountDownLatch so that the states in between can be observed.
 */
package com.mivetix.core.scheduler;

import com.mivetix.api.scheduler.Scheduler;
import com.mivetix.api.scheduler.Task;
import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import com.mivetix.core.scheduler.TaskMonitor.TaskStatus;
import com.mivetix.core.scheduler.TaskScheduler.TaskDefinition;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.*;

class TaskSchedulerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static TaskScheduler tasks() { return Hero.services().resolve(TaskScheduler.class); }

    /**
     * Builds a definition where only the name, owner, timeout, retry policy, dependency set and
     * action vary; every other field is fixed. Null values are passed through as given, so the
     * scheduler's handling of a null owner, retry policy or dependency set is what gets tested.
     */
    private static TaskDefinition task(String name, String owner, long timeoutMs, String retry, Set<String> deps, Runnable action) {
        return new TaskDefinition(name, "t4", owner, 5, "cpu", timeoutMs, retry, deps, null, 1, action);
    }

    /**
     * Polls every 10 ms for up to 5 seconds and then checks the condition one last time. A timeout
     * therefore fails with a message instead of passing silently.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) Thread.sleep(10);
        assertTrue(condition.getAsBoolean(), "condition not reached in time");
    }

    @Test
    void timersRunAfterTheirDelay() throws Exception {
        Scheduler s = Hero.services().resolve(Scheduler.class);
        CountDownLatch once = new CountDownLatch(1);
        long start = System.nanoTime();
        // A 4-tick delay must take at least 190 ms of wall time before the latch is released. Ids
        // handed out by the scheduler start with "task-".
        Task t = s.scheduleAtTick(once::countDown, 4);
        assertTrue(t.id().startsWith("task-"));
        assertTrue(once.await(5, TimeUnit.SECONDS));
        assertTrue(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) >= 190);

        CountDownLatch repeats = new CountDownLatch(3);
        // A delay of 0 with a period of 1 makes the task repeat, and it has to fire three times
        // before it is cancelled. The first cancel reports true.
        Task repeating = s.scheduleAtTick(repeats::countDown, 0, 1);
        assertTrue(repeating.isRepeating());
        assertTrue(repeats.await(5, TimeUnit.SECONDS));
        assertTrue(repeating.cancel());
        assertTrue(repeating.isCancelled());

        CountDownLatch direct = new CountDownLatch(3);
        // The plain, async and main-thread entry points must each run their action once, giving
        // three countdowns.
        s.execute(direct::countDown);
        s.executeAsync(direct::countDown);
        s.executeOnMain(direct::countDown);
        assertTrue(direct.await(5, TimeUnit.SECONDS));
    }

    @Test
    void cleanTaskCompletesOnceWithStatusAndMetrics() throws Exception {
        TaskScheduler ts = tasks();
        // Baseline counts are taken before submitting, so the later checks expect exactly one more
        // completion and no extra failure.
        int completed = ts.completedCount(), failed = ts.failedCount();
        long diagCompleted = ts.diagnostics().totalCompletions();
        CountDownLatch release = new CountDownLatch(1);
        // The action waits on the latch so that RUNNING can be observed, then sleeps 20 ms. The
        // 200 ms timeout is later passed on purpose, and the non-zero average execution time comes
        // from that sleep.
        String id = ts.submit(task("t4clean", null, 200, null, null, () -> {
            try { release.await(5, TimeUnit.SECONDS); Thread.sleep(20); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }));
        // A null owner is stored as an empty string.
        assertEquals("", ts.getDefinition(id).orElseThrow().ownerSubsystem());
        await(() -> ts.getStatus(id) == TaskStatus.RUNNING);
        release.countDown();
        await(() -> ts.getStatus(id) == TaskStatus.COMPLETED);
        // Diagnostics are updated separately from the task status, so they are awaited on their
        // own before the timeout is exceeded.
        await(() -> ts.diagnostics().totalCompletions() == diagCompleted + 1);
        Thread.sleep(400); // past the task's timeout: a finished task must not be timed out afterwards
        assertEquals(TaskStatus.COMPLETED, ts.getStatus(id));
        assertEquals(completed + 1, ts.completedCount());
        assertEquals(failed, ts.failedCount());
        assertTrue(ts.metrics().avgExecutionTimeMs() > 0);
    }

    @Test
    void failuresDependenciesAndRetries() throws Exception {
        TaskScheduler ts = tasks();
        TaskMonitor monitor = Hero.services().resolve(TaskMonitor.class);
        long diagFailed = ts.diagnostics().totalFailures();
        int failed = ts.failedCount();

        // With retry policy "none", a throwing action ends FAILED after one attempt. The counters
        // are checked as lower bounds only.
        String bad = ts.submit(task("t4bad", "t4", 0, "none", null, () -> { throw new IllegalStateException(); }));
        await(() -> ts.getStatus(bad) == TaskStatus.FAILED);
        await(() -> ts.diagnostics().totalFailures() >= diagFailed + 1);
        assertTrue(ts.failedCount() >= failed + 1);
        assertTrue(ts.metrics().successRate() < 1.0);

        // A dependency on an id that was never submitted does not wait forever: the task fails,
        // and the monitor records the reason "dependency_not_satisfied".
        String orphan = ts.submit(task("t4orphan", "t4", 0, null, Set.of("t4-no-such-task"), () -> {}));
        await(() -> ts.getStatus(orphan) == TaskStatus.FAILED);
        assertEquals(Optional.of("dependency_not_satisfied"), monitor.getFailureReason(orphan));

        List<String> order = new CopyOnWriteArrayList<>();
        String first = ts.submit(task("t4first", "t4", 0, null, null, () -> {
            try { Thread.sleep(300); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            order.add("first");
        }));
        // The dependency is the id returned by submit, not the task name. Although "first" sleeps
        // 300 ms, "second" runs only after it, so the order list holds "first" and then "second".
        String second = ts.submit(task("t4second", "t4", 0, null, Set.of(first), () -> order.add("second")));
        await(() -> ts.getStatus(second) == TaskStatus.COMPLETED);
        assertEquals(List.of("first", "second"), order);

        // Lowering the base retry delay to 10 ms lets the retry happen well within the 5-second
        // await window.
        Hero.services().resolve(RetryCoordinator.class).setBaseDelayMs(10);
        AtomicInteger attempts = new AtomicInteger();
        // Under "fixed_interval", the first attempt throws and the retry succeeds. The task ends
        // COMPLETED after exactly two attempts.
        String flaky = ts.submit(task("t4flaky", "t4", 0, "fixed_interval", null, () -> {
            if (attempts.incrementAndGet() == 1) throw new IllegalStateException("first try fails");
        }));
        await(() -> ts.getStatus(flaky) == TaskStatus.COMPLETED);
        assertEquals(2, attempts.get());
    }

    @Test
    void cancelMarksTheQueuedTask() throws Exception {
        TaskScheduler ts = tasks();
        TaskMonitor monitor = Hero.services().resolve(TaskMonitor.class);
        CountDownLatch release = new CountDownLatch(1);
        // The blocker waits on the latch, so the task that depends on it stays queued and can be
        // cancelled before it has any chance to run.
        String blocker = ts.submit(task("t4blocker", "t4", 0, null, null, () -> {
            try { release.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }));
        AtomicInteger ran = new AtomicInteger();
        String waiting = ts.submit(task("t4waiting", "t4", 0, null, Set.of(blocker), ran::incrementAndGet));
        int cancelled = monitor.cancelledCount();
        assertTrue(ts.cancel(waiting));
        assertEquals(TaskStatus.CANCELLED, ts.getStatus(waiting));
        assertEquals(cancelled + 1, monitor.cancelledCount());
        // Cancelling an id the scheduler does not know returns false.
        assertFalse(ts.cancel("t4-unknown"));
        release.countDown();
        await(() -> ts.getStatus(blocker) == TaskStatus.COMPLETED);
        // After the blocker completes, a further 300 ms gives the dependent task time to start if
        // cancellation had not held. It must not have run, and its status stays CANCELLED.
        Thread.sleep(300);
        assertEquals(0, ran.get());
        assertEquals(TaskStatus.CANCELLED, ts.getStatus(waiting));
    }

    @Test
    void dependencyAnalysis() {
        DependencyAnalyzer a = Hero.services().resolve(DependencyAnalyzer.class);
        // Each call records which tasks a task depends on. The chain a ← b ← c resolves to an
        // execution order that puts dependencies first: a, b, c.
        a.registerDependencies("t4b", Set.of("t4a"));
        a.registerDependencies("t4c", Set.of("t4b"));
        assertEquals(List.of("t4a", "t4b", "t4c"), a.getExecutionOrder(Set.of("t4c")));
        // Dependents are direct only: t4a yields t4b but not t4c.
        assertEquals(Set.of("t4b"), a.getDependents("t4a"));
        assertTrue(a.detectCycle("t4c").isEmpty());
        // Tasks waiting on unfinished dependencies are reported as blocked. The result may also
        // hold ids from other tests, so only containment is checked.
        assertTrue(a.findBlockedTasks().containsAll(List.of("t4b", "t4c")));
        a.registerDependencies("t4x", Set.of("t4y"));
        a.registerDependencies("t4y", Set.of("t4x"));
        // For the two-task loop x → y → x, the cycle is returned as a path that starts and ends at
        // the same id.
        assertEquals(List.of("t4x", "t4y", "t4x"), a.detectCycle("t4x").orElseThrow());
    }
}
