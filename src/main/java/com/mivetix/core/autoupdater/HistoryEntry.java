/*
 * Records one update attempt's version, channel, outcome and millisecond time.
 */
package com.mivetix.core.autoupdater;

public record HistoryEntry(String version, String channel, boolean success, long timestamp) {}
