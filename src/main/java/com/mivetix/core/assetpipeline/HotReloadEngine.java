/*
 * Tracks a set of directory path strings and a watching flag. The flag turns on when any path is
 * added and off when the last one is removed. reloadChanged stamps the current time and returns
 * how many directories are watched.
 */
package com.mivetix.core.assetpipeline;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hot-reload engine for watching and reloading assets.
 */
public class HotReloadEngine {

    private static final Logger log = LoggerFactory.getLogger(HotReloadEngine.class);
    private final Set<String> watchedDirectories = ConcurrentHashMap.newKeySet();
    private volatile long lastReloadTime;
    private volatile boolean watching = false;

    public HotReloadEngine() {
        this.lastReloadTime = 0;
    }

    public void watchDirectory(String path) {
        // Adding a path that is already present leaves the set unchanged but still sets watching
        // and logs.
        watchedDirectories.add(path);
        watching = true;
        log.info("Watching directory: {}", path);
    }

    public boolean unwatchDirectory(String path) {
        boolean removed = watchedDirectories.remove(path);
        if (removed) {
            log.info("Stopped watching directory: {}", path);
            // This check runs only after a successful removal, so unwatching an unknown path never
            // clears the flag.
            if (watchedDirectories.isEmpty()) {
                watching = false;
            }
        }
        return removed;
    }

    public Set<String> getWatchedDirectories() {
        return Set.copyOf(watchedDirectories);
    }

    public int reloadChanged() {
        // The time is in epoch milliseconds; getLastReloadTime returns 0 until the first call.
        lastReloadTime = Instant.now().toEpochMilli();
        log.info("Reloading changed assets in {} directories", watchedDirectories.size());
        return watchedDirectories.size();
    }

    public boolean isWatching() {
        return watching;
    }

    public long getLastReloadTime() {
        return lastReloadTime;
    }
}
