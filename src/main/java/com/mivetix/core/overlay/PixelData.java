/*
 * Position and ARGB colour of one non-zero pixel, as returned by getPixels.
 */
package com.mivetix.core.overlay;

public record PixelData(int x, int y, int argb) {
}
