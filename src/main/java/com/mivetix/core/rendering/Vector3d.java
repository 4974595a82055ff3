/*
 * Immutable three-component vector of doubles, holding x, y and z.
 */
package com.mivetix.core.rendering;

public record Vector3d(double x, double y, double z) {}
