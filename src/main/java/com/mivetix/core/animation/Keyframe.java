/*
 * Immutable point on a clip: time, value and the easing captured when added.
 */
package com.mivetix.core.animation;

public record Keyframe(String keyframeId, double time, double value, String easingType) {}
