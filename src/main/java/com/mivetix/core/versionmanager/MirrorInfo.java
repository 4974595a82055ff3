/*
 * One download mirror with its region, priority (higher wins) and latency, which
 * MirrorSelector.addMirror sets to -1.
 */
package com.mivetix.core.versionmanager;

public record MirrorInfo(String url, String region, int priority, long latencyMs) {}
