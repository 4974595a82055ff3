/*
 * Coordinates the launcher's managers: it receives every manager at construction and exposes each
 * through an accessor. launch looks up a profile in the registry, requires every check from
 * ValidationManager.validateAll to pass, then records the outcome in DiagnosticsManager and timing
 * and memory in MetricsManager. installVersion checks the version format and records the install
 * result. Each failure path in launch records a failed launch before returning, and installVersion
 * records a failed install for a malformed version.
 */
package com.mivetix.core.launcher;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class PrimaryManager {

    private static final Logger log = LoggerFactory.getLogger(PrimaryManager.class);

    private final RegistryManager registryManager;
    private final ConfigurationManager configurationManager;
    private final CacheManager cacheManager;
    private final ValidationManager validationManager;
    private final EventManager eventManager;
    private final DiagnosticsManager diagnosticsManager;
    private final MetricsManager metricsManager;
    private final MigrationManager migrationManager;
    private final CompatibilityManager compatibilityManager;
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * validateAll checks the profile through ValidationManager's own RegistryManager, so that
     * should be the same instance passed here; otherwise launch can find a profile that validation
     * reports as missing.
     */
    public PrimaryManager(
            RegistryManager registryManager,
            ConfigurationManager configurationManager,
            CacheManager cacheManager,
            ValidationManager validationManager,
            EventManager eventManager,
            DiagnosticsManager diagnosticsManager,
            MetricsManager metricsManager,
            MigrationManager migrationManager,
            CompatibilityManager compatibilityManager) {
        this.registryManager = registryManager;
        this.configurationManager = configurationManager;
        this.cacheManager = cacheManager;
        this.validationManager = validationManager;
        this.eventManager = eventManager;
        this.diagnosticsManager = diagnosticsManager;
        this.metricsManager = metricsManager;
        this.migrationManager = migrationManager;
        this.compatibilityManager = compatibilityManager;
    }

    /**
     * Only whether config is null matters here; its contents are not read or passed to
     * configurationManager.load.
     */
    public void initialize(String config) {
        if (config != null) {
            configurationManager.load();
        }
        initialized.set(true);
        log.info("Launcher PrimaryManager initialized");
    }

    /**
     * The three failure exits each record one failed launch and return no process id, and differ
     * only in their message.
     */
    public LaunchResult launch(String profileId) {
        if (profileId == null) {
            diagnosticsManager.recordLaunch(false);
            return new LaunchResult(false, null, "Invalid profile ID");
        }
        LauncherProfile profile = registryManager.getProfile(profileId);
        if (profile == null) {
            diagnosticsManager.recordLaunch(false);
            return new LaunchResult(false, null, "Profile not found: " + profileId);
        }

        // validateAll looks the profile up again, so a profile unregistered after the lookup above
        // fails here with "profile" false. It always includes the java and memory checks plus a
        // version check for a found profile, so mcVersion must be digits.digits with an optional
        // third part.
        Map<String, Boolean> validationResults = validationManager.validateAll(profileId);
        boolean allValid = validationResults.values().stream().allMatch(v -> v);
        if (!allValid) {
            diagnosticsManager.recordLaunch(false);
            return new LaunchResult(false, null, "Validation failed");
        }

        String processId = UUID.randomUUID().toString();
        long startTime = System.currentTimeMillis();
        diagnosticsManager.recordLaunch(true);
        long launchTime = System.currentTimeMillis() - startTime;
        metricsManager.recordLaunchTime(launchTime);
        // The memory sample is the profile's configured ramMB rather than a measured figure, so
        // averageMemoryUsageMb reflects configured allocations.
        metricsManager.recordMemoryUsage(profile.ramMB());

        log.info("Launching profile {}: {} (process: {})", profileId, profile.name(), processId);
        return new LaunchResult(true, processId, "Launched " + profile.name());
    }

    /**
     * A null version returns false without recording anything, while a malformed one such as
     * "1.20-pre" is recorded as a failed install.
     */
    public boolean installVersion(String mcVersion) {
        if (mcVersion == null) return false;
        boolean valid = validationManager.validateVersion(mcVersion);
        if (!valid) {
            diagnosticsManager.recordInstall(mcVersion, false);
            return false;
        }
        diagnosticsManager.recordInstall(mcVersion, true);
        log.info("Version installed: {}", mcVersion);
        return true;
    }

    public UpdateStatus checkForUpdates() {
        UpdateStatus status = new UpdateStatus(false, "1.0.0", "https://launcher.example/download");
        log.info("Update check completed");
        return status;
    }

    public void shutdown() {
        initialized.set(false);
        log.info("Launcher PrimaryManager shut down");
    }

    public RegistryManager registryManager() { return registryManager; }
    public ConfigurationManager configurationManager() { return configurationManager; }
    public CacheManager cacheManager() { return cacheManager; }
    public ValidationManager validationManager() { return validationManager; }
    public EventManager eventManager() { return eventManager; }
    public DiagnosticsManager diagnosticsManager() { return diagnosticsManager; }
    public MetricsManager metricsManager() { return metricsManager; }
    public MigrationManager migrationManager() { return migrationManager; }
    public CompatibilityManager compatibilityManager() { return compatibilityManager; }
}
