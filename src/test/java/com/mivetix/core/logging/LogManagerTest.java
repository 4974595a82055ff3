/*
 * Tests the logging pipeline: named loggers filtered by per-subsystem levels and delivered to
 * registered sinks, a bounded buffer that drops on overflow, console and file sinks with
 * size-based rotation, JSON formatting and level counters. The first test uses the shared
 * LogManager and polls the sink with a timeout instead of checking right after logging. The others
 * wire LogBuffer, LogDiagnostics, SinkManager, LogDispatcher and FileSink by hand, so their state
 * stays out of the shared manager.
 */
package com.mivetix.core.logging;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

class LogManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static LogEntry entry(String logger, String message, Map<String, Object> props) {
        // Every entry is INFO with one fixed timestamp, so the console line and the JSON can be
        // compared as exact strings.
        return new LogEntry(UUID.randomUUID(), Instant.parse("2025-01-02T03:04:05Z"), LogLevel.INFO, "test", "t4", logger,
            1L, null, null, message, props, null, null);
    }

    /** Collects the entries of one logger. */
    private record Capture(String logger, List<LogEntry> entries) implements LogSink {
        /**
         * Keeps only its own logger's entries, since a sink on the shared manager also receives
         * entries from other loggers.
         */
        @Override public void write(LogEntry e) { if (e.loggerName().equals(logger)) entries.add(e); }
        @Override public void flush() {}
        @Override public boolean isHealthy() { return true; }
        @Override public String name() { return "t4capture-" + logger; }
    }

    @Test
    void namedLoggersDispatchAboveTheirLevel() throws Exception {
        LogManager m = Hero.services().resolve(LogManager.class);
        assertTrue(m.dispatcher().isRunning());
        Capture sink = new Capture("t4sub", new CopyOnWriteArrayList<>());
        m.sinkManager().register(sink.name(), sink);
        long dispatched = m.diagnostics().totalDispatched();
        try {
            CoreLogger logger = Hero.services().resolve(LoggerFactory.class).getLogger("t4sub");
            // A subsystem without its own level follows the global level; an unset one reports
            // INFO, as the last assertion shows.
            assertEquals(m.globalLevel(), m.subsystemLevel("t4sub"));
            logger.log(LogLevel.DEBUG, "hidden");
            logger.log(LogLevel.WARNING, "shown");
            // Lowering the level to DEBUG lets DEBUG through; raising it to ERROR then blocks
            // WARNING.
            m.setSubsystemLevel("t4sub", LogLevel.DEBUG);
            logger.log(LogLevel.DEBUG, "now shown");
            m.setSubsystemLevel("t4sub", LogLevel.ERROR);
            logger.log(LogLevel.WARNING, "hidden again");
            // Waits up to five seconds for the two expected entries, then 100 ms more so a wrongly
            // delivered third entry would still show up in the comparison.
            long end = System.currentTimeMillis() + 5000;
            while (sink.entries().size() < 2 && System.currentTimeMillis() < end) Thread.sleep(10);
            Thread.sleep(100);
            assertEquals(List.of("shown", "now shown"), sink.entries().stream().map(LogEntry::message).toList());
            assertEquals(LogLevel.WARNING, sink.entries().get(0).severity());
            assertTrue(m.diagnostics().totalDispatched() >= dispatched + 2);
            assertEquals(LogLevel.INFO, m.subsystemLevel("t4-never-set"));
        } finally {
            m.sinkManager().unregister(sink.name());
        }
    }

    @Test
    void fullBufferDropsAndConsoleSinkPrints() {
        // Capacity 1 with DROP_NEWEST: the second dispatch is dropped and counted once, so flush
        // prints only "first".
        LogBuffer buffer = new LogBuffer(1, LogBuffer.OverflowPolicy.DROP_NEWEST);
        LogDiagnostics diag = new LogDiagnostics(buffer);
        SinkManager sinks = new SinkManager();
        sinks.register("console", new ConsoleSink("console"));
        LogDispatcher d = new LogDispatcher(buffer, sinks, diag);
        d.dispatch(entry("t4console", "first", Map.of()));
        d.dispatch(entry("t4console", "second", Map.of()));
        assertEquals(1, diag.droppedEntries());

        // System.out is swapped to capture what ConsoleSink prints and is restored in finally even
        // if flush throws.
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            d.flush();
        } finally {
            System.setOut(out);
        }
        assertEquals("2025-01-02T03:04:05Z [INFO] t4console - first", captured.toString().strip());
        // Flushing empties the buffer.
        assertEquals(0, buffer.size());
    }

    @Test
    void fileSinkRotatesBySize(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("logs/app.log");
        // The sink creates the missing logs directory on first write; with a 300-byte limit, the
        // next three writes trigger a rotation into a file named app.log plus an 8-digit, dash,
        // 6-digit suffix.
        FileSink sink = new FileSink("file", file, new LogRotationService(300, LogRotationService.RotationStrategy.SIZE));
        sink.write(entry("t4file", "one", Map.of()));
        assertTrue(Files.exists(file));
        for (int i = 0; i < 3; i++) sink.write(entry("t4file", "more " + i, Map.of()));
        try (Stream<Path> files = Files.list(file.getParent())) {
            assertTrue(files.anyMatch(p -> p.getFileName().toString().matches("app\\.log\\.\\d{8}-\\d{6}")));
        }

        Path manual = dir.resolve("manual.log");
        // MANUAL never rotates on write even with a 1-byte limit, so both lines stay in one file
        // until rotate is called explicitly.
        LogRotationService never = new LogRotationService(1, LogRotationService.RotationStrategy.MANUAL);
        FileSink kept = new FileSink("manual", manual, never);
        kept.write(entry("t4file", "a", Map.of()));
        kept.write(entry("t4file", "b", Map.of()));
        assertEquals(2, Files.readAllLines(manual).size());
        never.rotate(manual);
        assertFalse(Files.exists(manual));
    }

    @Test
    void jsonAndMetrics() {
        LogEntry e = entry("t4json", "say \"hi\"", Map.of("k", "v"));
        // Only six fields appear, the quotes in the message are escaped as \", and properties
        // become a nested object.
        assertEquals("{\"logId\":\"" + e.logId() + "\",\"timestamp\":\"2025-01-02T03:04:05Z\",\"severity\":\"INFO\","
            + "\"loggerName\":\"t4json\",\"message\":\"say \\\"hi\\\"\",\"properties\":{\"k\":\"v\"}}",
            Hero.services().resolve(JsonFormatter.class).format(e));

        LogMetrics metrics = Hero.services().resolve(LogMetrics.class);
        // Baselines are read because LogMetrics is shared; AUDIT adds to the total but not to
        // ERROR, so the total rises by 2 + 1 = 3.
        long errors = metrics.count(LogLevel.ERROR), total = metrics.total();
        metrics.increment(LogLevel.ERROR);
        metrics.increment(LogLevel.ERROR);
        metrics.increment(LogLevel.AUDIT);
        metrics.incrementSubsystem("t4metrics");
        assertEquals(errors + 2, metrics.count(LogLevel.ERROR));
        assertEquals(total + 3, metrics.total());
        assertEquals(1, metrics.subsystemCount("t4metrics"));
    }
}
