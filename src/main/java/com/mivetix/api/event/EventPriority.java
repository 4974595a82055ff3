package com.mivetix.api.event;

/** Listener priority; declared highest first, because the bus runs lower ordinals first. */
public enum EventPriority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }
