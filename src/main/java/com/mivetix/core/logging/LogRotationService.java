/*
 * Decides after each write whether a log file should be rotated and, if so, renames it beside
 * itself with a timestamp suffix. SIZE compares the file length with a limit; the time strategies
 * compare elapsed milliseconds since the last rotation with a fixed span; MANUAL leaves rotation
 * to explicit rotate calls. The last-rotation time is shared by the checks and rotate.
 */
package com.mivetix.core.logging;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class LogRotationService {

    public enum RotationStrategy { SIZE, DAILY, WEEKLY, MONTHLY, MANUAL }

    private final long maxSizeBytes;
    private final RotationStrategy strategy;
    /**
     * Milliseconds since the epoch, starting at construction, so the first time-based rotation
     * comes one full span after startup.
     */
    private long lastRotationTime;

    public LogRotationService(long maxSizeBytes, RotationStrategy strategy) {
        this.maxSizeBytes = maxSizeBytes;
        this.strategy = strategy;
        this.lastRotationTime = System.currentTimeMillis();
    }

    public void checkRotation(Path path) {
        if (strategy == RotationStrategy.MANUAL) return;
        try {
            boolean shouldRotate = switch (strategy) {
                // Uses >=, so a limit of 1,048,576 bytes rotates once the file holds exactly that
                // many bytes.
                case SIZE -> Files.size(path) >= maxSizeBytes;
                case DAILY -> isNewDay();
                case WEEKLY -> isNewWeek();
                case MONTHLY -> isNewMonth();
                default -> false;
            };
            if (shouldRotate) rotate(path);
        } catch (IOException ignored) { }
    }

    public synchronized void rotate(Path path) throws IOException {
        if (!Files.exists(path)) return;
        String timestamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss"));
        // The new name is the file name, a dot, and the local time in yyyyMMdd-HHmmss form.
        Path rotated = path.resolveSibling(path.getFileName() + "." + timestamp);
        Files.move(path, rotated, StandardCopyOption.ATOMIC_MOVE);
        lastRotationTime = System.currentTimeMillis();
    }

    private boolean isNewDay() {
        long now = System.currentTimeMillis();
        // 86,400,000 ms is 24 hours of elapsed time, not a calendar day; the check resets the
        // clock itself before rotate runs.
        if (now - lastRotationTime > 86_400_000L) {
            lastRotationTime = now;
            return true;
        }
        return false;
    }

    private boolean isNewWeek() {
        long now = System.currentTimeMillis();
        // 604,800,000 ms is seven days.
        if (now - lastRotationTime > 604_800_000L) {
            lastRotationTime = now;
            return true;
        }
        return false;
    }

    private boolean isNewMonth() {
        long now = System.currentTimeMillis();
        // 2,592,000,000 ms is thirty days.
        if (now - lastRotationTime > 2_592_000_000L) {
            lastRotationTime = now;
            return true;
        }
        return false;
    }

    public long maxSizeBytes() { return maxSizeBytes; }
    public RotationStrategy strategy() { return strategy; }
}
