/*
 * Runs callbacks on three thread pools and tracks delayed and repeating jobs by generated id.
 * Schedule calls go to the shared scheduled pool with the callback wrapped so exceptions are
 * logged under its id. The returned future is kept in a map and exposed through a Task view, and
 * the tick and frame variants only convert counts to milliseconds first. Execute calls go straight
 * to a pool without tracking, and cancelAll cancels tracked futures before shutting all three
 * pools down.
 */
package com.mivetix.core.scheduler;

import com.mivetix.api.scheduler.Scheduler;
import com.mivetix.api.scheduler.Task;
import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Unified scheduler implementation with a tick counter and task management.
 * Provides scheduling operations by game ticks (50 ms), frames (16 ms), and custom delays.
 */
public class SchedulerImpl implements Scheduler {

    private static final Logger log = LoggerFactory.getLogger(SchedulerImpl.class);

    /**
     * One counter feeds both thread names and task ids, so ids such as task-5 are unique within
     * the process but not consecutive.
     */
    private static final AtomicInteger taskCounter = new AtomicInteger(0);

    // 线程池
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(
        Math.max(2, Runtime.getRuntime().availableProcessors() / 2),
        r -> {
            // The pool has at least two threads, e.g. four on an eight-processor machine, and
            // daemon threads never keep the JVM alive.
            Thread t = new Thread(r, "hero-scheduler-" + taskCounter.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    );

    private final ExecutorService mainExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "hero-main-thread");
        t.setDaemon(true);
        return t;
    });

    private final ExecutorService asyncPool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "hero-async-" + taskCounter.incrementAndGet());
        t.setDaemon(true);
        return t;
    });

    // 追踪管理
    private final Map<String, ScheduledFuture<?>> scheduledTasks = new ConcurrentHashMap<>();
    private final AtomicLong tickCounter = new AtomicLong(0);
    private volatile boolean running = true;

    public SchedulerImpl() {
        // 启动tick定时器
        scheduler.scheduleAtFixedRate(() -> tickCounter.incrementAndGet(),
            50, 50, TimeUnit.MILLISECONDS);
    }

    @Override
    public Task schedule(Runnable runnable, long delay, TimeUnit unit) {
        String id = "task-" + taskCounter.incrementAndGet();
        ScheduledFuture<?> future = scheduler.schedule(() -> {
            try {
                runnable.run();
            } catch (Exception e) {
                log.error(e, "Scheduled task failed: {}", id);
            }
        }, delay, unit);

        scheduledTasks.put(id, future);
        return new TaskImpl(id, future, false);
    }

    @Override
    public Task schedule(Runnable runnable, long delay, long interval, TimeUnit unit) {
        String id = "task-" + taskCounter.incrementAndGet();
        // With fixed-rate scheduling, an exception escaping a run would stop all later runs, so
        // catching it here keeps the job repeating; an overrunning run delays the next rather than
        // overlapping it.
        ScheduledFuture<?> future = scheduler.scheduleAtFixedRate(() -> {
            try {
                runnable.run();
            } catch (Exception e) {
                log.error(e, "Repeating task failed: {}", id);
            }
        }, delay, interval, unit);

        scheduledTasks.put(id, future);
        return new TaskImpl(id, future, true);
    }

    @Override
    public Task scheduleAtTick(Runnable runnable, long delayTicks) {
        // One tick is 50 ms, so delayTicks 3 waits 150 ms.
        return schedule(runnable, delayTicks * 50, TimeUnit.MILLISECONDS);
    }

    @Override
    public Task scheduleAtTick(Runnable runnable, long delayTicks, long intervalTicks) {
        // delayTicks 2 and intervalTicks 4 run first at 100 ms and then every 200 ms; an interval
        // of zero makes the pool throw IllegalArgumentException.
        return schedule(runnable, delayTicks * 50, intervalTicks * 50, TimeUnit.MILLISECONDS);
    }

    @Override
    public Task scheduleOnRender(Runnable runnable) {
        return schedule(runnable, 0, TimeUnit.MILLISECONDS);
    }

    @Override
    public Task scheduleOnFrame(Runnable runnable, int intervalFrames) {
        // Runs at once, then every intervalFrames times 16 ms, e.g. 3 frames gives 48 ms; the 16L
        // literal keeps the product a long.
        return schedule(runnable, 0, intervalFrames * 16L, TimeUnit.MILLISECONDS);
    }

    @Override
    public void execute(Runnable runnable) {
        scheduler.execute(runnable);
    }

    @Override
    public void executeOnMain(Runnable runnable) {
        mainExecutor.execute(runnable);
    }

    @Override
    public void executeOnRender(Runnable runnable) {
        scheduler.execute(runnable);
    }

    @Override
    public void executeAsync(Runnable runnable) {
        asyncPool.execute(runnable);
    }

    @Override
    public void cancelAll() {
        running = false;
        // cancel(false) lets a run already in progress finish; the cancelled futures are then
        // dropped from the map.
        scheduledTasks.values().forEach(f -> f.cancel(false));
        scheduledTasks.clear();
        scheduler.shutdown();
        mainExecutor.shutdown();
        asyncPool.shutdown();
    }

    @Override
    public int pendingTasks() {
        // A repeating job counts until it is cancelled, while a one-shot job stops counting once
        // it has run.
        return (int) scheduledTasks.values().stream().filter(f -> !f.isDone()).count();
    }

    /**
     * Task implementation
     */
    private record TaskImpl(String id, ScheduledFuture<?> future, boolean repeating) implements Task {
        @Override
            public boolean isCancelled() {
                return future.isCancelled();
            }

            @Override
            public boolean isRunning() {
                // True from scheduling until the future completes, so it includes time spent
                // waiting out the first delay, not only execution.
                return !future.isDone();
            }

            @Override
            public boolean cancel() {
                return future.cancel(false);
            }

            @Override
            public boolean isRepeating() {
                return repeating;
            }
        }
    }
