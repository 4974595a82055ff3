/*
 * Tests the performance services set up by the bootstrap: the shared profile manager, the
 * optimization engine that changes its active profile, hardware detection, and the diagnostic that
 * combines both. It also covers the CPU/GPU balancer, the frame time monitor and the benchmark
 * suite. Tests that change the active profile restore it in a finally block because the profile
 * manager is shared. Expectations use fixed HardwareInfo values, except where detection is checked
 * against the running machine.
 */
package com.mivetix.core.performance;

import com.mivetix.api.performance.benchmark.BenchmarkSuite;
import com.mivetix.api.performance.hardware.HardwareInfo;
import com.mivetix.api.performance.profile.PerformanceProfile;
import com.mivetix.api.performance.profile.ProfileManager;
import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class PerformanceTest {

    /**
     * Fixed hardware so that profile suggestions do not depend on the test machine.
     */
    private static final HardwareInfo MID = new HardwareInfo(6, 3000, 4096, true, 8192);

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    @Test
    void startSharesOneProfileManagerAndReadsThisMachine() {
        ProfileManagerImpl pm = Hero.services().resolve(ProfileManagerImpl.class);
        // The implementation class and the interface resolve to the same instance, so a change
        // made through either is seen through both.
        assertSame(pm, Hero.services().resolve(ProfileManager.class));
        HardwareInfo hw = Hero.services().resolve(HardwareInfo.class);
        assertEquals(Runtime.getRuntime().availableProcessors(), hw.cpuCores());
        assertTrue(hw.totalRamMb() > 0);
        PerformanceDiagnostic diag = Hero.services().resolve(PerformanceDiagnostic.class);
        // Only the prefix is checked: the hardware summary and the active profile name joined by "
        // | ", followed by text that varies.
        assertTrue(diag.summary().startsWith("Hardware: " + hw.summary() + " | Active Profile: " + pm.getActive().name() + " | "));
    }

    @Test
    void profilesSuggestByHardwareAndFpsAndProtectBuiltIns() {
        ProfileManager pm = Hero.services().resolve(ProfileManager.class);
        // On the same hardware the frame rate alone picks the profile: 144 gives ULTRA, 90 HIGH
        // and 60 MEDIUM, while the weaker hardware gets LOW even at 90.
        assertEquals(PerformanceProfile.ULTRA, pm.suggestProfile(MID, 144));
        assertEquals(PerformanceProfile.MEDIUM, pm.suggestProfile(MID, 60));
        assertEquals(PerformanceProfile.HIGH, pm.suggestProfile(MID, 90));
        assertEquals(PerformanceProfile.LOW, pm.suggestProfile(new HardwareInfo(2, 0, 0, false, 2048), 90));
        // Built-in profiles cannot be deleted and remain available; a custom profile deletes once,
        // and the second attempt returns false.
        assertFalse(pm.deleteCustom("MEDIUM"));
        assertTrue(pm.getProfile("MEDIUM").isPresent());

        PerformanceProfile mine = new PerformanceProfile("perftest-mine", 8, 75, false);
        pm.createCustom(mine);
        assertEquals(mine, pm.getProfile("perftest-mine").orElseThrow());
        assertTrue(pm.deleteCustom("perftest-mine"));
        assertFalse(pm.deleteCustom("perftest-mine"));
    }

    @Test
    void tuningMovesTheActiveProfileAndSuggestsByHardware() {
        ProfileManagerImpl pm = Hero.services().resolve(ProfileManagerImpl.class);
        OptimizationEngine engine = Hero.services().resolve(OptimizationEngine.class);
        PerformanceProfile before = pm.getActive();
        try {
            engine.applyProfile(PerformanceProfile.HIGH);
            assertEquals(PerformanceProfile.HIGH, engine.getCurrentProfile());
            // An unknown name leaves the active profile unchanged.
            pm.setActive("perftest-nope");
            assertEquals(PerformanceProfile.HIGH, pm.getActive());
            // Latency and then quality tuning each install a profile named CUSTOM, and the exact
            // values expected after each call pin down what the call changes.
            engine.optimizeForLatency();
            assertEquals(new PerformanceProfile("CUSTOM", 14, 110, true), pm.getActive());
            engine.optimizeForQuality();
            assertEquals(new PerformanceProfile("CUSTOM", 18, 140, true), pm.getActive());
        } finally {
            // Restores the original profile by name so that later tests start from it.
            pm.setActive(before.name());
        }
        // With the other arguments fixed, raising the first one moves the suggestion from LOW at
        // 2048 through HIGH at 8192 to ULTRA at 16384, while lowering the third to 1024 gives
        // MEDIUM.
        assertEquals(PerformanceProfile.HIGH, engine.suggestForHardware(8192, 8, 4096));
        assertEquals(PerformanceProfile.LOW, engine.suggestForHardware(2048, 8, 4096));
        assertEquals(PerformanceProfile.MEDIUM, engine.suggestForHardware(8192, 8, 1024));
        assertEquals(PerformanceProfile.ULTRA, engine.suggestForHardware(16384, 8, 4096));
    }

    @Test
    void diagnosisFlagsMemoryLowEndAndLoad() {
        ProfileManagerImpl pm = Hero.services().resolve(ProfileManagerImpl.class);
        // Built directly rather than resolved from the container, so its results do not depend on
        // the machine running the test.
        PerformanceDiagnostic weak = new PerformanceDiagnostic(new HardwareInfo(2, 0, 0, false, 2048), pm);
        List<String> issues = weak.detectBottlenecks(new ResourceMonitor.ResourceSnapshot(95, 100, 8.0, 4));
        // Three issues come back. The first reports the 95 figure and the third the 8 load figure;
        // the middle one is not pinned down.
        assertEquals(3, issues.size());
        assertTrue(issues.get(0).startsWith("Memory usage is high (95"));
        assertTrue(issues.get(2).startsWith("System load (8"));
        // The same kind of check on the mid hardware with 50 and -1 produces no issues.
        assertTrue(new PerformanceDiagnostic(MID, pm).detectBottlenecks(new ResourceMonitor.ResourceSnapshot(50, 100, -1, 4)).isEmpty());
        assertEquals(PerformanceProfile.LOW, weak.recommendProfile());
        // For ULTRA the analysis returns these two notes in this order.
        assertEquals(List.of("High-end configuration", "High render distance may impact FPS"), weak.analyzeProfile(PerformanceProfile.ULTRA));

        // A live snapshot must report positive used memory, a percentage in (0, 100] and the JVM's
        // processor count.
        ResourceMonitor.ResourceSnapshot now = new ResourceMonitor().snapshot();
        assertTrue(now.usedMemoryBytes() > 0 && now.memoryPercent() > 0 && now.memoryPercent() <= 100);
        assertEquals(Runtime.getRuntime().availableProcessors(), now.processors());
    }

    @Test
    void balancerComparesCpuAndGpuScores() {
        CpuGpuBalancer gpu = new CpuGpuBalancer(new HardwareInfo(8, 3600, 8192, true, 16384));
        // With a GPU the balancer reports GPU_BOUND, full render scale and shadow quality 2;
        // without one it is CPU_BOUND with shadow quality 0, and the smaller machine is BALANCED.
        assertEquals(CpuGpuBalancer.BalanceDecision.GPU_BOUND, gpu.analyzeBalance());
        assertEquals(1.0, gpu.recommendRenderScale());
        assertEquals(2, gpu.recommendShadowQuality());
        CpuGpuBalancer cpu = new CpuGpuBalancer(new HardwareInfo(8, 3600, 0, false, 16384));
        assertEquals(CpuGpuBalancer.BalanceDecision.CPU_BOUND, cpu.analyzeBalance());
        assertEquals(0, cpu.recommendShadowQuality());
        assertEquals(CpuGpuBalancer.BalanceDecision.BALANCED, new CpuGpuBalancer(new HardwareInfo(4, 2000, 300, false, 8192)).analyzeBalance());
    }

    @Test
    void frameMeterKeepsSubMillisecondPrecision() {
        FrameTimeMonitor fast = new FrameTimeMonitor();
        // Back-to-back frames take far less than a millisecond, so an average above 1000 fps shows
        // that frame times keep sub-millisecond precision.
        for (int i = 0; i < 20; i++) fast.beginFrame();
        assertTrue(fast.averageFps() > 1000, "sub-ms frames are counted: " + fast.averageFps());
        assertTrue(fast.onePercentLow() > 0);

        FrameTimeMonitor steady = Hero.services().resolve(FrameTimeMonitor.class);
        // 21 frame starts bracket 20 measured intervals of at least 2.5 ms each; busy-waiting
        // holds each interval for its full length.
        for (int i = 0; i < 21; i++) {
            steady.beginFrame();
            long start = System.nanoTime();
            while (System.nanoTime() - start < 2_500_000L) Thread.onSpinWait();
        }
        // 2.5 ms frames: at most 400 fps (whole-ms storage read 500)
        assertTrue(steady.averageFps() <= 400.5f && steady.averageFps() > 100, "avg " + steady.averageFps());
        // The one-percent low is expected never to exceed the average.
        assertTrue(steady.onePercentLow() <= steady.averageFps());
    }

    @Test
    void benchmarksMeasureAndKeepHistory() {
        BenchmarkSuite suite = Hero.services().resolve(BenchmarkSuite.class);
        // Sleeping 2 ms per iteration makes the minimum at least 2, which shows results are in
        // milliseconds; opsPerSec is then 1000 divided by the average.
        BenchmarkSuite.BenchmarkResult r = suite.run("perftest-sleep", () -> {
            try { Thread.sleep(2); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }, 3);
        assertEquals(3, r.iterations());
        assertTrue(r.min() >= 2 && r.min() <= r.median() && r.median() <= r.max());
        assertEquals(1000.0 / r.avg(), r.opsPerSec(), 1e-9);
        assertTrue(r.passed());
        // runAll is expected to run each test ten times when no count is given.
        List<BenchmarkSuite.BenchmarkResult> all = suite.runAll(List.of(
                new BenchmarkSuite.BenchmarkTest("perftest-a", () -> { }), new BenchmarkSuite.BenchmarkTest("perftest-b", () -> { })));
        assertEquals(List.of(10, 10), all.stream().map(BenchmarkSuite.BenchmarkResult::iterations).toList());
        // The history keeps one result per run under each name.
        assertEquals(1, suite.getHistory().get("perftest-a").size());
        assertEquals(1, suite.getHistory().get("perftest-sleep").size());
    }
}
