/*
 * Ties capture, storage, annotation and diagnostics together; each is a private instance created
 * with the manager. A capture goes through the capture engine and then into storage, after the
 * diagnostics capture count is raised. Exports and annotations feed their own counters. The
 * getters hand out the live component objects, so changes made through them bypass the manager's
 * bookkeeping.
 */
package com.mivetix.core.screenshotstudio;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;

public class ScreenshotStudioManager {

    private static final Logger log = LoggerFactory.getLogger(ScreenshotStudioManager.class);

    private final CaptureEngine captureEngine = new CaptureEngine();
    private final ScreenshotStorage storage = new ScreenshotStorage();
    private final AnnotationEngine annotationEngine = new AnnotationEngine();
    private final ScreenshotDiagnostics diagnostics = new ScreenshotDiagnostics();

    public Screenshot captureScreenshot() {
        // Counted before the capture runs, so an exception from capture or save still leaves the
        // count raised.
        diagnostics.recordCapture();
        Screenshot screenshot = captureEngine.captureFullScreen();
        storage.save(screenshot);
        log.info("Screenshot '{}' captured and saved", screenshot.screenshotId());
        return screenshot;
    }

    public Screenshot captureRegion(int x, int y, int w, int h) {
        diagnostics.recordCapture();
        Screenshot screenshot = captureEngine.captureRegion(x, y, w, h);
        storage.save(screenshot);
        log.info("Region screenshot '{}' captured and saved", screenshot.screenshotId());
        return screenshot;
    }

    public Screenshot getScreenshot(String screenshotId) {
        return storage.getScreenshot(screenshotId);
    }

    public List<Screenshot> listScreenshots() {
        return storage.listScreenshots();
    }

    public boolean deleteScreenshot(String screenshotId) {
        // Only the stored screenshot is removed; annotations that name it stay in the annotation
        // engine.
        boolean deleted = storage.deleteScreenshot(screenshotId);
        if (deleted) {
            log.info("Deleted screenshot '{}'", screenshotId);
        }
        return deleted;
    }

    public boolean exportScreenshot(String screenshotId, String format) {
        Screenshot screenshot = storage.getScreenshot(screenshotId);
        // A missing id counts as both a failed export and an error tagged "export".
        if (screenshot == null) {
            diagnostics.recordExport(false);
            diagnostics.recordError("export", "screenshot not found: " + screenshotId);
            return false;
        }
        // Success depends only on the id being found in storage.
        diagnostics.recordExport(true);
        log.info("Exported screenshot '{}' as {}", screenshotId, format);
        return true;
    }

    public Annotation addAnnotation(String screenshotId, String text, int x, int y) {
        // The screenshot id is not looked up in storage, so an annotation can name any id.
        Annotation annotation = annotationEngine.addAnnotation(screenshotId, text, x, y);
        // Null comes back when screenshotId or text is null, and then the annotation counter is
        // not raised.
        if (annotation != null) {
            diagnostics.recordAnnotation();
        }
        return annotation;
    }

    public CaptureEngine getCaptureEngine() {
        return captureEngine;
    }

    public ScreenshotStorage getStorage() {
        return storage;
    }

    public AnnotationEngine getAnnotationEngine() {
        return annotationEngine;
    }

    public ScreenshotDiagnostics getDiagnostics() {
        return diagnostics;
    }
}
