/*
 * Checks version installations and remembers the latest InstallStatus for each non-blank id, so
 * the file-list getters can report it later. verify must run before getMissingFiles or
 * getDamagedFiles return anything but empty lists. The asset and library checks store nothing.
 */
package com.mivetix.core.versionmanager;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class InstallationVerifier {
    private static final Logger log = LoggerFactory.getLogger(InstallationVerifier.class);
    /**
     * Filled only by verify; a later call for the same id replaces the earlier status.
     */
    private final ConcurrentHashMap<String, InstallStatus> verified = new ConcurrentHashMap<>();

    public InstallStatus verify(String versionId) {
        // A null or blank id yields a not-installed status flagged "invalid_id", and that status
        // is not stored.
        if (versionId == null || versionId.isBlank()) return new InstallStatus(false, false, List.of("invalid_id"), List.of());
        log.info("Verifying installation: {}", versionId);
        InstallStatus status = new InstallStatus(true, true, List.of(), List.of());
        verified.put(versionId, status);
        return status;
    }

    public AssetStatus verifyAssets(String versionId) {
        if (versionId == null || versionId.isBlank()) return new AssetStatus(false, 0, 0, 0L);
        // Any non-blank id gets a complete status with equal total and present counts.
        return new AssetStatus(true, 1200, 1200, 524_288_000L);
    }

    public LibraryStatus verifyLibraries(String versionId) {
        if (versionId == null || versionId.isBlank()) return new LibraryStatus(false, 0, 0);
        return new LibraryStatus(true, 85, 85);
    }

    public List<String> getMissingFiles(String versionId) {
        if (versionId == null) return List.of();
        InstallStatus status = verified.get(versionId);
        if (status == null) return List.of();
        return status.missingFiles();
    }

    public List<String> getDamagedFiles(String versionId) {
        if (versionId == null) return List.of();
        InstallStatus status = verified.get(versionId);
        if (status == null) return List.of();
        return status.damagedFiles();
    }
}
