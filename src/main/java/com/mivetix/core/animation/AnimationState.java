/*
 * Immutable view of one clip's status, progress fraction and paused flag.
 */
package com.mivetix.core.animation;

public record AnimationState(String animationId, String status, double progress, boolean paused) {}
