/*
 * Declares resource lookup by path as an optional stream, raw bytes or a string, a cache
 * directory, adding and removing named ResourceSource objects, and cache invalidation.
 */
package com.mivetix.api.resource;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.Optional;

/** Looks resources up across its sources. */
public interface ResourceManager {
    Optional<InputStream> get(String path);

    byte[] getBytes(String path);

    String getString(String path);

    Path cacheDir();

    void addSource(String name, ResourceSource source);

    void removeSource(String name);

    void invalidateCache();
}
