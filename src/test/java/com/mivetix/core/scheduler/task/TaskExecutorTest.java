/*
 * Tests the TaskExecutor's submit overloads against a TaskContext, and the ScheduledTask wrapper
 * around a ScheduledFuture. Submitted work is joined, so results, skips and exceptions are all
 * observed through the returned future.
 */
package com.mivetix.core.scheduler.task;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.concurrent.CompletionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.*;

class TaskExecutorTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    @Test
    void runsTasksAndSkipsCancelledOnes() {
        TaskExecutor ex = Hero.services().resolve(TaskExecutor.class);
        AtomicInteger runs = new AtomicInteger();
        // The Runnable cast selects the runnable overload over the callable one. The callable
        // overload's future yields its return value.
        ex.submit("t4run", (Runnable) runs::incrementAndGet, new TaskContext()).join();
        assertEquals(42, ex.submit("t4call", () -> 42, new TaskContext()).join());

        TaskContext cancelled = new TaskContext();
        // With an already-cancelled context, the runnable is skipped and the callable's future
        // completes with null. The run count therefore stays at one.
        cancelled.cancel();
        assertTrue(cancelled.isCancelled());
        ex.submit("t4skip", (Runnable) runs::incrementAndGet, cancelled).join();
        assertNull(ex.submit("t4skipcall", () -> 7, cancelled).join());
        assertEquals(1, runs.get());

        // An exception thrown by the callable reaches join as a CompletionException whose cause is
        // the original exception.
        CompletionException failed = assertThrows(CompletionException.class,
            () -> ex.submit("t4fail", () -> { throw new IllegalStateException("bad"); }, new TaskContext()).join());
        assertEquals("bad", failed.getCause().getMessage());
    }

    @Test
    void scheduledTaskWrapsAFuture() {
        ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
        try {
            // The wrapped future is set an hour ahead, so it never fires during the test. The
            // wrapper starts PENDING, and cancelling it also stops it reporting as running.
            ScheduledTask t = new ScheduledTask("t4wrapped", timer.schedule(() -> {}, 1, TimeUnit.HOURS), false);
            assertEquals(TaskStatus.PENDING, t.status());
            assertFalse(t.isRunning());
            t.setStatus(TaskStatus.RUNNING);
            assertTrue(t.isRunning());
            assertTrue(t.cancel());
            assertTrue(t.isCancelled());
            assertFalse(t.isRunning());
        } finally {
            // shutdownNow stops the timer thread even if the test fails.
            timer.shutdownNow();
        }
    }
}
