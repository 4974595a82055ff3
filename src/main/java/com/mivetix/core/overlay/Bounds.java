/*
 * Integer rectangle given by its x and y origin, width and height.
 */
package com.mivetix.core.overlay;

public record Bounds(int x, int y, int width, int height) {
}
