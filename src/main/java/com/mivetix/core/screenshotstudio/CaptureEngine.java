/*
 * Builds Screenshot records for full-screen and region captures. Each gets a fresh id, the current
 * image format and the capture time in epoch milliseconds. Format and delay live in atomic fields
 * so setters and captures may run on different threads. sizeBytes is taken from the payload
 * length, not from width and height.
 */
package com.mivetix.core.screenshotstudio;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class CaptureEngine {

    private static final Logger log = LoggerFactory.getLogger(CaptureEngine.class);

    /**
     * Delay in milliseconds, stored and returned exactly as given with no range check.
     */
    private final AtomicInteger captureDelay = new AtomicInteger(0);
    private final AtomicReference<String> imageFormat = new AtomicReference<>("png");
    private final AtomicLong idCounter = new AtomicLong();

    public Screenshot captureFullScreen() {
        String id = nextId();
        byte[] data = new byte[]{ 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
        // The format is read once at this point, so a concurrent setImageFormat affects only later
        // captures.
        Screenshot screenshot = new Screenshot(id, 1920, 1080, imageFormat.get(), data.length,
                Instant.now().toEpochMilli(), data);
        log.info("Captured full screen screenshot '{}' ({}x{})", id, 1920, 1080);
        return screenshot;
    }

    public Screenshot captureRegion(int x, int y, int w, int h) {
        String id = nextId();
        byte[] data = new byte[]{ 10, 11, 12, 13, 14 };
        // Width and height come from the caller unchecked, and sizeBytes here is 5, the payload
        // length.
        Screenshot screenshot = new Screenshot(id, w, h, imageFormat.get(), data.length,
                Instant.now().toEpochMilli(), data);
        log.info("Captured region screenshot '{}' ({}x{}) at ({},{})", id, w, h, x, y);
        return screenshot;
    }

    public void setCaptureDelay(int delayMs) {
        captureDelay.set(delayMs);
        log.info("Capture delay set to {}ms", delayMs);
    }

    public int getCaptureDelay() {
        return captureDelay.get();
    }

    public void setImageFormat(String format) {
        imageFormat.set(format);
        log.info("Image format set to {}", format);
    }

    public String getImageFormat() {
        return imageFormat.get();
    }

    private String nextId() {
        // Yields "ss-1", "ss-2" and so on; these are unique only within this engine.
        return "ss-" + idCounter.incrementAndGet();
    }
}
