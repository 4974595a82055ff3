/*
 * Record holding a window's width and height.
 */
package com.mivetix.core.window;

public record WindowSize(int width, int height) {
}
