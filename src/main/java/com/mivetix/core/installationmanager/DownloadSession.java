/*
 * Session id with the file and byte totals taken from the plan.
 */
package com.mivetix.core.installationmanager;

public record DownloadSession(String id, int totalFiles, long totalBytes) {}
