/*
 * Download outcome; path is null unless success is true.
 */
package com.mivetix.core.javamanager;

public record JavaDownloadResult(boolean success, String runtimeId, String path, String message) {}
