/*
 * Runs an installation end to end in one synchronous call: it resolves and validates the manifest,
 * plans dependencies and starts downloads, then creates a checkpoint, registers the install,
 * installs packages and assets, and verifies each package. A failure before downloads start
 * returns null after counting a failed install, and no session is stored for it. Sessions are
 * immutable records in a concurrent map keyed by a random UUID, so every status change replaces
 * the entry. Cancel, resume and the status and progress queries only act on ids that startInstall
 * has put in that map.
 */
package com.mivetix.core.installationmanager;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class InstallationController {
    private static final Logger log = LoggerFactory.getLogger(InstallationController.class);
    private final ManifestResolver manifestResolver;
    private final DependencyPlanner dependencyPlanner;
    private final DownloadCoordinator downloadCoordinator;
    private final IntegrityVerifier integrityVerifier;
    private final PackageInstaller packageInstaller;
    private final AssetInstaller assetInstaller;
    private final RollbackManager rollbackManager;
    private final InstallationRegistry installationRegistry;
    private final InstallationDiagnostics installationDiagnostics;
    /**
     * Holds the latest snapshot for each session id. Entries are never removed here, so finished
     * and cancelled sessions can still be queried.
     */
    private final ConcurrentHashMap<String, InstallationSession> sessions = new ConcurrentHashMap<>();

    public InstallationController(ManifestResolver manifestResolver,
            DependencyPlanner dependencyPlanner, DownloadCoordinator downloadCoordinator,
            IntegrityVerifier integrityVerifier, PackageInstaller packageInstaller,
            AssetInstaller assetInstaller, RollbackManager rollbackManager,
            InstallationRegistry installationRegistry,
            InstallationDiagnostics installationDiagnostics) {
        this.manifestResolver = manifestResolver;
        this.dependencyPlanner = dependencyPlanner;
        this.downloadCoordinator = downloadCoordinator;
        this.integrityVerifier = integrityVerifier;
        this.packageInstaller = packageInstaller;
        this.assetInstaller = assetInstaller;
        this.rollbackManager = rollbackManager;
        this.installationRegistry = installationRegistry;
        this.installationDiagnostics = installationDiagnostics;
    }

    /**
     * Returns the session marked completed with progress 1.0. Returns null when the request is
     * null or any step up to starting downloads fails.
     */
    public InstallationSession startInstall(InstallRequest request) {
        if (request == null) {
            log.warn("Cannot start install with null request");
            return null;
        }

        InstallManifest manifest = manifestResolver.resolve(request.manifestUrl());
        if (manifest == null) {
            installationDiagnostics.recordInstall(false);
            installationDiagnostics.recordError("ManifestResolver", "Failed to resolve manifest");
            return null;
        }

        ManifestValidity validity = manifestResolver.validateManifest(manifest);
        if (!validity.valid()) {
            installationDiagnostics.recordInstall(false);
            installationDiagnostics.recordError("ManifestResolver",
                    "Invalid manifest: " + String.join(", ", validity.errors()));
            return null;
        }

        InstallPlan plan = dependencyPlanner.planDependencies(manifest);
        // A null plan or a null download session returns without an error entry; only the
        // failed-install count rises.
        if (plan == null) {
            installationDiagnostics.recordInstall(false);
            return null;
        }

        DownloadSession dlSession = downloadCoordinator.startDownloads(plan);
        if (dlSession == null) {
            installationDiagnostics.recordInstall(false);
            return null;
        }

        // The id is created only after every check has passed, so the checkpoint, the session and
        // the registry entry exist together or not at all.
        String sessionId = UUID.randomUUID().toString();
        rollbackManager.createCheckpoint(sessionId);
        InstallationSession session = new InstallationSession(
                sessionId, request.manifestUrl(), "running", 0.0,
                System.currentTimeMillis());
        sessions.put(sessionId, session);
        installationRegistry.registerInstallation(sessionId, request.manifestUrl(), manifest);

        // A failed package is recorded as an error but does not stop the loop or the install, and
        // the session still ends as completed.
        for (String pkg : plan.packages()) {
            PackageResult pr = packageInstaller.installPackage(pkg, request.destination());
            if (!pr.success()) {
                installationDiagnostics.recordError("PackageInstaller",
                        "Failed: " + pkg);
            }
        }

        AssetResult ar = assetInstaller.installAssets(request.manifestUrl());
        if (!ar.success()) {
            installationDiagnostics.recordError("AssetInstaller",
                    "Asset installation failed");
        }

        // Verification runs after installation, so its result only feeds the verification counters
        // and cannot undo a package.
        for (String pkg : plan.packages()) {
            VerificationOutcome vo = integrityVerifier.verifyPackage(pkg,
                    integrityVerifier.computeHash(pkg));
            installationDiagnostics.recordVerification(vo.valid());
        }

        installationDiagnostics.recordInstall(true);
        log.info("Installation completed: {}", sessionId);
        // Because the record is immutable, a new one replaces the running entry and carries over
        // startedAt.
        session = new InstallationSession(sessionId, session.manifestUrl(), "completed", 1.0, session.startedAt());
        sessions.put(sessionId, session);
        return session;
    }

    /**
     * Unknown ids are ignored. A known id keeps its progress and is marked cancelled whatever its
     * current status, and cancelDownloads is called with no session argument.
     */
    public void cancelInstall(String sessionId) {
        InstallationSession session = sessions.get(sessionId);
        if (session != null) {
            downloadCoordinator.cancelDownloads();
            sessions.put(sessionId, new InstallationSession(sessionId, session.manifestUrl(),
                    "cancelled", session.progress(), session.startedAt()));
            log.info("Installation cancelled: {}", sessionId);
        }
    }

    /**
     * Returns -1.0 for an unknown id; the progress values this class sets are 0.0 and 1.0.
     */
    public double getProgress(String sessionId) {
        InstallationSession session = sessions.get(sessionId);
        return session != null ? session.progress() : -1.0;
    }

    public String getStatus(String sessionId) {
        InstallationSession session = sessions.get(sessionId);
        return session == null ? "unknown" : session.status();
    }

    /**
     * Only a session whose status is exactly "paused" is resumed. Any other status, or an unknown
     * id, returns false without touching downloads.
     */
    public boolean resumeInstall(String sessionId) {
        InstallationSession session = sessions.get(sessionId);
        if (session != null && "paused".equals(session.status())) {
            downloadCoordinator.resumeDownloads();
            sessions.put(sessionId, new InstallationSession(sessionId, session.manifestUrl(),
                    "running", session.progress(), session.startedAt()));
            log.info("Installation resumed: {}", sessionId);
            return true;
        }
        return false;
    }

    public EnvironmentCheck validateEnvironment() {
        String os = System.getProperty("os.name", "unknown");
        // Usable space of the working directory in MiB, using integer division: 99.9 MiB truncates
        // to 99 and triggers the low-disk warning.
        long freeDisk = new java.io.File(".").getUsableSpace() / (1024 * 1024);
        // maxMemory is the JVM heap ceiling, not free system RAM. A ceiling of exactly 256 MiB
        // passes, because the check is strict less-than.
        long availRAM = Runtime.getRuntime().maxMemory() / (1024 * 1024);

        List<String> warnings = new ArrayList<>();
        if (freeDisk < 100) warnings.add("Low disk space");
        if (availRAM < 256) warnings.add("Low memory");

        // The check passes only when there are no warnings, so low disk or low memory alone is
        // enough to fail it.
        boolean pass = warnings.isEmpty();
        return new EnvironmentCheck(pass, os, freeDisk, availRAM, warnings);
    }
}
