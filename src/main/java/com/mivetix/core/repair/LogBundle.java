/*
 * Immutable bundle of collected log files with total size and collection time.
 */
package com.mivetix.core.repair;

import java.util.List;

public record LogBundle(String component, List<LogFile> files, long totalSize, long collectedAt) {}
