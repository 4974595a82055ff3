/*
 * Immutable snapshot of a timeline's clip ids, loop flag and progress.
 */
package com.mivetix.core.animation;

import java.util.List;

public record Timeline(String timelineId, List<String> clipIds, boolean loop, double progress) {}
