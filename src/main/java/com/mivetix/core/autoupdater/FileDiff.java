/*
 * Describes one changed file by path, change status and size.
 */
package com.mivetix.core.autoupdater;

public record FileDiff(String path, String status, long sizeBytes) {}
