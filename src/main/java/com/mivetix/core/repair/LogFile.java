/*
 * Immutable log-file descriptor: path, name, size in bytes and modification time.
 */
package com.mivetix.core.repair;

public record LogFile(String path, String name, long sizeBytes, long lastModified) {}
