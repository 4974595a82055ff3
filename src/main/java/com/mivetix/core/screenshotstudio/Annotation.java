/*
 * Immutable note placed at an x, y point on one screenshot.
 */
package com.mivetix.core.screenshotstudio;

public record Annotation(String annotationId, String screenshotId, String text, int x, int y, long createdAt) {}
