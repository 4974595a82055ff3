package com.mivetix.api.cloud;

import java.nio.file.Path;
import java.time.Instant;
import java.util.concurrent.CompletableFuture;

/** Keeps local files in step with their synced copies. */
public interface CloudSync {
    /** The kinds of data synced; each one's lower-case name is its sync folder. */
    enum CloudDataType { SETTINGS, PROFILES, KEYBINDS, SCREENSHOTS }

    CompletableFuture<Void> sync(CloudDataType type, Path localPath);

    CompletableFuture<Void> push(CloudDataType type, Path localPath);

    CompletableFuture<Void> pull(CloudDataType type, Path localPath);

    boolean isConfigured();

    CloudConfig config();

    void setConfig(CloudConfig config);

    Instant getLastSyncTime(CloudDataType type);

    String getFileHash(CloudDataType type);

    boolean hasChanged(CloudDataType type, Path localPath);
}
