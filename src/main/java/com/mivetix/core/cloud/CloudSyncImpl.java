/*
 * Implements CloudSync against a mirror directory on the local disk, under .mivetix/sync in the
 * user's home, with one subdirectory per data type named by its lowercase name. push copies the
 * local file into the mirror, pull copies it back, and sync compares SHA-256 hashes and copies the
 * newer side. Each operation runs on its own virtual thread and then records a timestamp and the
 * resulting hash per type, which getLastSyncTime, getFileHash and hasChanged read back.
 */
package com.mivetix.core.cloud;

import com.mivetix.api.cloud.CloudConfig;
import com.mivetix.api.cloud.CloudSync;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class CloudSyncImpl implements CloudSync {

    private static final Path SYNC_ROOT = Path.of(System.getProperty("user.home"), ".mivetix", "sync");
    private static final String SHA_256 = "SHA-256";

    private final ExecutorService executor;
    /**
     * Keyed by the lowercase type name, so each type tracks one file: the last path synced under a
     * type overwrites earlier entries.
     */
    private final Map<String, Instant> lastSyncTimes;
    private final Map<String, String> fileHashes;
    private final AtomicBoolean configured;
    private volatile CloudConfig config;

    public CloudSyncImpl() {
        this.executor = Executors.newVirtualThreadPerTaskExecutor();
        this.lastSyncTimes = new ConcurrentHashMap<>();
        this.fileHashes = new ConcurrentHashMap<>();
        this.configured = new AtomicBoolean(false);
        this.config = CloudConfig.disabled();

        try {
            // A failure here is only printed; each operation creates its own subdirectory, which
            // also recreates missing parents.
            Files.createDirectories(SYNC_ROOT);
        } catch (IOException e) {
            System.err.println("[CloudSync] Failed to create sync root: " + e.getMessage());
        }
    }

    @Override
    public CompletableFuture<Void> sync(CloudSync.CloudDataType type, Path localPath) {
        return CompletableFuture.runAsync(() -> {
            String typeKey = type.name().toLowerCase();
            Path syncDir = SYNC_ROOT.resolve(typeKey);

            try {
                Files.createDirectories(syncDir);

                // Read current state of local and remote
                Instant now = Instant.now();
                Path localFile = localPath;
                // The mirror file takes the local file's name, so local paths with the same file
                // name under one type share a mirror file.
                Path remoteFile = syncDir.resolve(localPath.getFileName().toString());

                // A missing file hashes to the empty string, so when neither file exists the
                // hashes match and nothing is copied.
                String localHash = Files.exists(localFile) ? computeHash(localFile) : "";
                String remoteHash = Files.exists(remoteFile) ? computeHash(remoteFile) : "";

                if (!localHash.equals(remoteHash)) {
                    // Remote differs from local: take the newer one
                    if (Files.exists(remoteFile) && Files.exists(localFile) &&
                            Files.getLastModifiedTime(localFile).toMillis() > Files.getLastModifiedTime(remoteFile).toMillis()) {
                        Files.copy(localFile, remoteFile, StandardCopyOption.REPLACE_EXISTING);
                    } else if (Files.exists(remoteFile)) {
                        Files.copy(remoteFile, localFile, StandardCopyOption.REPLACE_EXISTING);
                    } else if (Files.exists(localFile)) {
                        Files.copy(localFile, remoteFile, StandardCopyOption.REPLACE_EXISTING);
                    }
                }

                lastSyncTimes.put(typeKey, now);
                // Records the mirror's hash after any copy, falling back to the local hash, which
                // is empty when both files are missing.
                fileHashes.put(typeKey, Files.exists(remoteFile) ? computeHash(remoteFile) : localHash);

            } catch (IOException e) {
                // Rethrowing unchecked is needed inside runAsync; it completes the returned future
                // exceptionally.
                throw new RuntimeException("Sync failed for " + typeKey + ": " + e.getMessage(), e);
            }
        }, executor);
    }

    @Override
    public CompletableFuture<Void> push(CloudSync.CloudDataType type, Path localPath) {
        return CompletableFuture.runAsync(() -> {
            String typeKey = type.name().toLowerCase();
            Path syncDir = SYNC_ROOT.resolve(typeKey);

            try {
                Files.createDirectories(syncDir);
                Path destFile = syncDir.resolve(localPath.getFileName().toString());
                Files.copy(localPath, destFile, StandardCopyOption.REPLACE_EXISTING);
                String hash = computeHash(destFile);
                lastSyncTimes.put(typeKey, Instant.now());
                fileHashes.put(typeKey, hash);

            } catch (IOException e) {
                throw new RuntimeException("Push failed for " + typeKey + ": " + e.getMessage(), e);
            }
        }, executor);
    }

    @Override
    public CompletableFuture<Void> pull(CloudSync.CloudDataType type, Path localPath) {
        return CompletableFuture.runAsync(() -> {
            String typeKey = type.name().toLowerCase();
            Path syncDir = SYNC_ROOT.resolve(typeKey);
            Path sourceFile = syncDir.resolve(localPath.getFileName().toString());

            // Checked before the try so a missing mirror fails with its own message rather than an
            // I/O error.
            if (!Files.exists(sourceFile)) {
                throw new RuntimeException("No synced file found for " + typeKey + ": " + sourceFile);
            }

            try {
                Files.createDirectories(localPath.getParent());
                Files.copy(sourceFile, localPath, StandardCopyOption.REPLACE_EXISTING);
                String hash = computeHash(localPath);
                lastSyncTimes.put(typeKey, Instant.now());
                fileHashes.put(typeKey, hash);

            } catch (IOException e) {
                throw new RuntimeException("Pull failed for " + typeKey + ": " + e.getMessage(), e);
            }
        }, executor);
    }

    @Override
    public boolean isConfigured() {
        return configured.get() && config != null && !config.authToken().isBlank();
    }

    @Override
    public CloudConfig config() {
        return config;
    }

    @Override
    public void setConfig(CloudConfig config) {
        this.config = config;
        // setConfig(null) is accepted: config becomes null and configured becomes false.
        this.configured.set(config != null && !config.authToken().isBlank());
    }

    @Override
    public Instant getLastSyncTime(CloudSync.CloudDataType type) {
        return lastSyncTimes.get(type.name().toLowerCase());
    }

    @Override
    public String getFileHash(CloudSync.CloudDataType type) {
        return fileHashes.get(type.name().toLowerCase());
    }

    @Override
    public boolean hasChanged(CloudSync.CloudDataType type, Path localPath) {
        String typeKey = type.name().toLowerCase();
        // A missing local file is reported as unchanged.
        if (!Files.exists(localPath)) return false;

        String currentHash = computeHashSilent(localPath);
        String storedHash = fileHashes.get(typeKey);
        // No recorded hash counts as changed; an unreadable file hashes to the empty string, which
        // differs from any real digest.
        return storedHash == null || !storedHash.equals(currentHash);
    }

    public void shutdown() {
        executor.shutdown();
    }

    // Internal

    private String computeHash(Path file) throws IOException {
        try {
            // Reads the whole file into memory and returns the digest as lowercase hex, 64
            // characters.
            MessageDigest digest = MessageDigest.getInstance(SHA_256);
            byte[] fileBytes = Files.readAllBytes(file);
            byte[] hashBytes = digest.digest(fileBytes);
            return HexFormat.of().formatHex(hashBytes);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("SHA-256 not available", e);
        }
    }

    private String computeHashSilent(Path file) {
        try {
            return computeHash(file);
        } catch (IOException e) {
            return "";
        }
    }

}
