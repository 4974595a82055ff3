/*
 * Window width and height as read from ConfigurationManager.getWindowSize.
 */
package com.mivetix.core.launcher;

public record WindowSize(
    int width,
    int height
) {}
