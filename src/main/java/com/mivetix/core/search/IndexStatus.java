/*
 * Health snapshot of the search index: document count, estimated size, a timestamp and the sources
 * still pending.
 */
package com.mivetix.core.search;

import java.util.List;

public record IndexStatus(boolean healthy, int documentCount, long indexSize, long lastIndexedAt, List<String> pendingSources) {}
