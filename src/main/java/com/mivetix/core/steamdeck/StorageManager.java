/*
 * Builds config, data, cache and logs paths by appending fixed suffixes to a base path. It also
 * holds free and total space in bytes, starting at 200 GiB free of 512 GiB; these fields are not
 * synchronized.
 */
package com.mivetix.core.steamdeck;

public class StorageManager {
    private final String basePath;
    private long freeSpace;
    private long totalSpace;

    public StorageManager(String basePath) {
        this.basePath = basePath;
        this.freeSpace = 214748364800L;
        this.totalSpace = 549755813888L;
    }

    public String getConfigPath() {
        // A base of "/home/u" yields "/home/u/.config", and a null base yields "null/.config".
        return basePath + "/.config";
    }

    public String getDataPath() {
        return basePath + "/.local/share";
    }

    public String getCachePath() {
        return basePath + "/.cache";
    }

    public String getLogsPath() {
        return basePath + "/logs";
    }

    public long getFreeSpace() {
        return freeSpace;
    }

    public long getTotalSpace() {
        return totalSpace;
    }

    public void setFreeSpace(long freeSpace) {
        this.freeSpace = freeSpace;
    }

    public void setTotalSpace(long totalSpace) {
        this.totalSpace = totalSpace;
    }
}
