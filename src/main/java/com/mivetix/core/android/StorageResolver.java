/*
 * Builds storage paths under one base directory joined with the platform file separator. Four
 * media types are mapped up front, and any other type falls back to a subfolder of the same name.
 * The free-space figure is a stored number set by callers, not read from disk. Only exists touches
 * the file system.
 */
package com.mivetix.core.android;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public class StorageResolver {

    private static final Logger log = LoggerFactory.getLogger(StorageResolver.class);
    private final ConcurrentHashMap<String, String> typePaths = new ConcurrentHashMap<>();
    private final String basePath;
    private final String cachePath;
    /**
     * Starts at 10737418240 and changes only through setFreeSpace. AndroidPlatformService reads it
     * twice per storage report.
     */
    private long freeSpace;

    public StorageResolver(String basePath) {
        this.basePath = basePath;
        this.cachePath = basePath + File.separator + "cache";
        this.freeSpace = 10737418240L;
        // Mapped entries match the fallback form, so mapped and unmapped types resolve the same
        // way.
        typePaths.put("images", basePath + File.separator + "images");
        typePaths.put("audio", basePath + File.separator + "audio");
        typePaths.put("videos", basePath + File.separator + "videos");
        typePaths.put("documents", basePath + File.separator + "documents");
    }

    public String getInternalPath(String type) {
        if (type == null) return basePath;
        // For base "/data" and type "notes", the result is "/data" + separator + "notes". A null
        // type returns the base itself.
        return typePaths.getOrDefault(type, basePath + File.separator + type);
    }

    public String getCachePath() { return cachePath; }

    public String getDownloadsPath() { return basePath + File.separator + "downloads"; }

    public String getProjectsPath() { return basePath + File.separator + "projects"; }

    public String getDiagnosticsPath() { return basePath + File.separator + "diagnostics"; }

    public boolean exists(String path) {
        if (path == null) return false;
        // A null path returns false without building a File.
        return new File(path).exists();
    }

    public long getFreeSpace() { return freeSpace; }

    public void setFreeSpace(long freeSpace) { this.freeSpace = freeSpace; }
}
