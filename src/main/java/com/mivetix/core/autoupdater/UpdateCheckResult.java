/*
 * Result of one update check, including its change count and channel.
 */
package com.mivetix.core.autoupdater;

public record UpdateCheckResult(boolean available, String latestVersion,
                                  int updateCount, String channel) {}
