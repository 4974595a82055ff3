/*
 * Keeps annotations in memory keyed by a generated id. It builds each one from a screenshot id,
 * text and position, and hands out read-only snapshots. Ids come from a per-instance counter, so
 * two engines can issue the same id.
 */
package com.mivetix.core.screenshotstudio;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class AnnotationEngine {

    private static final Logger log = LoggerFactory.getLogger(AnnotationEngine.class);

    /**
     * Keyed by annotationId. The iteration order of values is not defined, so listing order is not
     * stable between calls.
     */
    private final Map<String, Annotation> annotations = new ConcurrentHashMap<>();
    private final AtomicLong idCounter = new AtomicLong();

    public Annotation addAnnotation(String screenshotId, String text, int x, int y) {
        // Null inputs yield null rather than an exception, so callers must check the result.
        if (screenshotId == null || text == null) {
            log.warn("Cannot add annotation with null screenshotId or text");
            return null;
        }
        // The first call yields "ann-1", then "ann-2"; incrementAndGet keeps ids distinct within
        // this engine even across threads.
        String id = nextId();
        Annotation annotation = new Annotation(id, screenshotId, text, x, y, Instant.now().toEpochMilli());
        annotations.put(id, annotation);
        log.info("Added annotation '{}' to screenshot '{}'", id, screenshotId);
        return annotation;
    }

    public List<Annotation> getAnnotations() {
        // Unmodifiable snapshot; later adds or removes do not show in it.
        return List.copyOf(annotations.values());
    }

    public boolean removeAnnotation(String annotationId) {
        Annotation removed = annotations.remove(annotationId);
        if (removed != null) {
            log.info("Removed annotation '{}'", annotationId);
            return true;
        }
        return false;
    }

    public void clearAnnotations() {
        annotations.clear();
        log.info("Cleared all annotations");
    }

    public List<Annotation> getAnnotationsForScreenshot(String screenshotId) {
        List<Annotation> result = new ArrayList<>();
        for (Annotation a : annotations.values()) {
            // A null screenshotId matches nothing, so the result is an empty list.
            if (a.screenshotId().equals(screenshotId)) {
                result.add(a);
            }
        }
        return List.copyOf(result);
    }

    private String nextId() {
        return "ann-" + idCounter.incrementAndGet();
    }
}
