/*
 * Record for a window's x and y coordinates.
 */
package com.mivetix.core.window;

public record WindowPosition(int x, int y) {
}
