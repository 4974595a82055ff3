package com.mivetix.core.rendering;

/**
 * 2D vector, used for camera rotation (yaw/pitch).
 */
public record Vector2f(float x, float y) {
}
