/*
 * Coordinates licensing by holding the registry, configuration, cache, validation, event,
 * diagnostics, metrics, migration and compatibility components supplied by the caller and exposing
 * them through accessors. A validation checks the cache first and falls back to ValidationManager,
 * then caches the outcome with an expiry taken from the registry. A grant or revoke changes the
 * registry, drops that user's cached results and refreshes the peak count of active licenses.
 * Diagnostics and metrics are updated along each of these paths.
 */
package com.mivetix.core.licensing;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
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
    private final ConcurrentMap<String, List<Entitlement>> userEntitlements = new ConcurrentHashMap<>();

    public PrimaryManager(RegistryManager registryManager,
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
     * A null config counts as an error and leaves the manager uninitialised, while blank text
     * loads nothing and skips validation but still marks it initialised.
     */
    public void initialize(String config) {
        if (config == null) {
            diagnosticsManager.recordError("INIT", "Null config provided");
            return;
        }
        boolean loaded = configurationManager.loadConfiguration(config);
        if (loaded) {
            List<String> errors = configurationManager.validate();
            if (!errors.isEmpty()) {
                // Each blank-valued setting is recorded as a separate CONFIG error, and
                // initialisation continues regardless.
                errors.forEach(e -> diagnosticsManager.recordError("CONFIG", e));
            }
        }
        initialized.set(true);
        log.info("Licensing PrimaryManager initialized with config: {}", config);
    }

    public ValidationResult validateEntitlement(String userId, String feature) {
        if (userId == null || feature == null) {
            diagnosticsManager.recordValidation(false);
            return new ValidationResult(false, "Invalid parameters", System.currentTimeMillis());
        }

        // getCached counts its own hit or miss as well, and on a hit this path returns without
        // recording a validation in diagnostics or any timing.
        Boolean cached = cacheManager.getCached(userId, feature);
        if (cached != null) {
            metricsManager.recordCacheHit();
            // The timestamp is the time of this read, not of the original validation.
            return new ValidationResult(cached, cached ? "Cached valid" : "Cached invalid",
                    System.currentTimeMillis());
        }
        metricsManager.recordCacheMiss();

        long start = System.nanoTime();
        ValidationResult result = validationManager.validate(userId, feature);
        // Nanoseconds are divided down to whole milliseconds, so a 0.8 ms check records 0.
        long elapsed = (System.nanoTime() - start) / 1_000_000;
        metricsManager.recordValidationTime(elapsed);

        // The expiry comes from the first active matching entitlement the registry yields. With no
        // match, as after a failed lookup, the result is cached with no expiry and stays until the
        // user's cache is invalidated.
        long expiresAt = registryManager.findByUser(userId).stream()
                .filter(e -> e.feature().equals(feature) && e.active())
                .findFirst().map(Entitlement::expiresAt).orElse(Long.MAX_VALUE);
        cacheManager.cache(userId, feature, result.valid(), expiresAt);
        diagnosticsManager.recordValidation(result.valid());
        log.info("Validation for user {} feature {}: {}", userId, feature, result.valid());
        return result;
    }

    public boolean grantEntitlement(String userId, String feature) {
        if (userId == null || feature == null) return false;
        // A random UUID makes a duplicate id practically impossible, so register normally
        // succeeds. The entitlement never expires and is tagged "manual".
        String id = UUID.randomUUID().toString();
        Entitlement entitlement = new Entitlement(id, userId, feature, "manual",
                System.currentTimeMillis(), Long.MAX_VALUE, true);
        boolean registered = registryManager.register(entitlement);
        if (registered) {
            diagnosticsManager.recordGrant();
            // Dropping the user's cached results keeps a previously cached "invalid" for this
            // feature from being served after the grant.
            cacheManager.invalidate(userId);
            // activeCount scans every entitlement in the registry, so each grant or revoke costs
            // time linear in the registry's size.
            metricsManager.recordActiveLicenses(activeCount());
            log.info("Entitlement granted: {} for user {} feature {}", id, userId, feature);
        }
        return registered;
    }

    public boolean revokeEntitlement(String userId, String feature) {
        if (userId == null || feature == null) return false;
        List<Entitlement> found = registryManager.findByUser(userId).stream()
                .filter(e -> e.feature().equals(feature) && e.active())
                .toList();
        if (found.isEmpty()) return false;
        // Mark all matching entitlements as inactive
        for (Entitlement e : found) {
            registryManager.setActive(e.id(), false);
        }
        // The revocation is counted once per call, however many entitlements were deactivated.
        diagnosticsManager.recordRevocation();
        cacheManager.invalidate(userId);
        metricsManager.recordActiveLicenses(activeCount());
        log.info("Entitlement revoked for user {} feature {}", userId, feature);
        return true;
    }

    /**
     * Includes inactive and expired entitlements, taken straight from the registry.
     */
    public List<Entitlement> getUserEntitlements(String userId) {
        if (userId == null) return List.of();
        return registryManager.findByUser(userId);
    }

    /**
     * Counts active flags only and ignores expiry times.
     */
    private int activeCount() {
        return (int) registryManager.all().stream().filter(Entitlement::active).count();
    }

    /**
     * Only clears the initialised flag, leaving the components and their state as they are.
     */
    public void shutdown() {
        initialized.set(false);
        log.info("Licensing PrimaryManager shut down");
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
