/*
 * Serves resources as files under a base directory and refuses any path that normalizes to a
 * location outside it. Every lookup goes through resolveInBase, so a path such as "a/../b" maps to
 * base/b while "../x" yields no file.
 */
package com.mivetix.core.resource;

import com.mivetix.api.resource.ResourceSource;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

/**
 * 基于文件系统的资源源
 */
public class FileResourceSource implements ResourceSource {

    private final String name;
    private final Path basePath;

    public FileResourceSource(String name, Path basePath) {
        this.name = name;
        this.basePath = basePath;
    }

    public String name() {
        return name;
    }

    @Override
    public Optional<InputStream> get(String path) {
        // A file that exists but cannot be opened also gives an empty result; the caller owns the
        // returned stream and must close it.
        Path file = resolveInBase(path);
        if (file != null && Files.exists(file)) {
            try {
                return Optional.of(new BufferedInputStream(Files.newInputStream(file)));
            } catch (IOException e) {
                return Optional.empty();
            }
        }
        return Optional.empty();
    }

    @Override
    public boolean exists(String path) {
        Path file = resolveInBase(path);
        return file != null && Files.exists(file);
    }

    public long size(String path) {
        Path file = resolveInBase(path);
        if (file == null) {
            // -1 stands both for a path outside the base and for a size that cannot be read,
            // including a missing file.
            return -1;
        }
        try {
            return Files.size(file);
        } catch (IOException e) {
            return -1;
        }
    }

    private Path resolveInBase(String path) {
        // Resolved on every call, so a relative base follows the current working directory.
        Path base = basePath.toAbsolutePath().normalize();
        Path file = base.resolve(path).normalize();
        // Path.startsWith compares whole name elements, so base /data/res does not accept
        // /data/resX; an absolute argument outside base is rejected the same way.
        return file.startsWith(base) ? file : null;
    }
}
