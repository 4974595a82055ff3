package com.mivetix.core.pvp;

/** A training metric recorded during practice. */
public record TrainingMetric(String name, double value, String unit, long timestamp) {}
