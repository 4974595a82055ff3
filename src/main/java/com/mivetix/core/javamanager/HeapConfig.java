/*
 * Minimum and maximum heap size in megabytes for one runtime.
 */
package com.mivetix.core.javamanager;

public record HeapConfig(int minMB, int maxMB) {}
