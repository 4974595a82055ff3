/*
 * Display mode: width and height in pixels, and refresh rate in hertz.
 */
package com.mivetix.core.steamdeck;

public record ScreenRes(int width, int height, int refreshRate) {}
