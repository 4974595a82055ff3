/*
 * An offered update; its status holds pending, staged or applied.
 */
package com.mivetix.core.autoupdater;

public record PendingUpdate(String id, String version, String channel,
                              long sizeBytes, String status, String changelog) {}
