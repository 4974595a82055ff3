package com.mivetix.core.monitoring;

public enum MetricCategory { SYSTEM, APPLICATION, PLUGIN, AI }
