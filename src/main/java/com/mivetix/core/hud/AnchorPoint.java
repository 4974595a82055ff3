/*
 * Named anchor with an x and y offset, held in an immutable record.
 */
package com.mivetix.core.hud;

public record AnchorPoint(String name, int offsetX, int offsetY) {}
