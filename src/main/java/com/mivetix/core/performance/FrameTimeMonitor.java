/*
 * Measures frame pacing from calls to beginFrame, made once per frame, and keeps the last 240
 * frame durations in nanoseconds in a ring buffer. Each frame updates the instantaneous FPS and
 * recomputes average FPS and the 1% low over the filled slots; the getters read the volatile
 * results.
 */
package com.mivetix.core.performance;

import java.util.Arrays;

public class FrameTimeMonitor {

    private final long[] frameTimes = new long[240];
    private int index = 0;
    private long lastFrameTime = 0;
    private volatile float currentFps = 0;
    private volatile float averageFps = 0;
    private volatile float onePercentLow = 0;

    public void beginFrame() {
        long now = System.nanoTime();
        // The first call has no previous timestamp, so it only records one.
        if (lastFrameTime > 0) {
            long frameTime = now - lastFrameTime; // nanoseconds
            float dt = frameTime / 1_000_000.0f; // ms
            frameTimes[index] = frameTime;
            index = (index + 1) % frameTimes.length;
            if (dt > 0) currentFps = 1000.0f / dt;
            computeStats();
        }
        lastFrameTime = now;
    }

    private void computeStats() {
        long[] sorted = frameTimes.clone();
        Arrays.sort(sorted);
        long total = 0;
        int count = 0;
        for (long ft : sorted) {
            if (ft > 0) { total += ft; count++; }
        }
        if (count > 0) {
            averageFps = 1_000_000_000.0f / (total / (float)count);
        }
        // 1% low: FPS at the 99th percentile frame time
        if (count > 0) {
            int p99 = Math.min((int)(count * 0.99), count - 1);
            // Unfilled zero slots sort first, so real times fill the last count positions. With
            // 240 samples, p99 = 237 picks the third-longest frame; with 100 samples it picks the
            // longest.
            long frametime = sorted[sorted.length - count + p99];
            if (frametime > 0) onePercentLow = 1_000_000_000.0f / frametime;
        }
    }

    public float currentFps() { return currentFps; }
    public float averageFps() { return averageFps; }
    public float onePercentLow() { return onePercentLow; }
    public long[] frameTimes() { return frameTimes.clone(); }
}
