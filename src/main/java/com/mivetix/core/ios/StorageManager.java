package com.mivetix.core.ios;

/**
 * Storage path manager for iOS platform.
 * Computes local paths from the basePath argument.
 * No real filesystem operations performed.
 */
public class StorageManager {
    private final String basePath;
    private long freeSpace;

    public StorageManager(String basePath) {
        this.basePath = basePath;
        this.freeSpace = 21_474_836_480L; // 20 GB default
    }

    public String getDocumentsPath() {
        return basePath + "/Documents";
    }

    public String getCachePath() {
        return basePath + "/Library/Caches";
    }

    public String getTempPath() {
        return basePath + "/tmp";
    }

    public String getProjectsPath() {
        return basePath + "/Documents/projects";
    }

    public String getLogsPath() {
        return basePath + "/Library/Logs";
    }

    public long getSize(String path) {
        if (path == null) return 0;
        return 15_728_640L; // stub ~15 MB
    }

    public long getFreeSpace() {
        return freeSpace;
    }

    public void setFreeSpace(long bytes) {
        this.freeSpace = bytes;
    }
}
