/*
 * Owns the in-memory set of game instances and coordinates their lifecycle with the storage
 * allocator, the profile resolver and the diagnostics counters. Creation and duplication store a
 * record, allocate storage and count a creation. Deletion removes the record, releases its storage
 * and counts a deletion. Stored records are never updated in place: every read passes them through
 * withHeroProfile, which builds a new record carrying the hero profile currently linked in
 * ProfileResolver. The map is concurrent, but each operation calls several collaborators in
 * sequence with no lock across them.
 */
package com.mivetix.core.instancemanager;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public final class InstanceRegistry {
    private static final Logger log = LoggerFactory.getLogger(InstanceRegistry.class);

    private final ProfileResolver profileResolver;
    private final StorageAllocator storageAllocator;
    private final ImportExportService importExportService;
    private final MigrationManager migrationManager;
    private final RepairService repairService;
    private final LaunchPreparationService launchPreparationService;
    private final ConflictDetector conflictDetector;
    private final InstanceDiagnostics instanceDiagnostics;

    /**
     * Keyed by the 12-character id. Each value holds the hero profile as it was at creation or
     * duplication, not the current link.
     */
    private final ConcurrentHashMap<String, GameInstance> instances = new ConcurrentHashMap<>();

    public InstanceRegistry(
        ProfileResolver profileResolver,
        StorageAllocator storageAllocator,
        ImportExportService importExportService,
        MigrationManager migrationManager,
        RepairService repairService,
        LaunchPreparationService launchPreparationService,
        ConflictDetector conflictDetector,
        InstanceDiagnostics instanceDiagnostics
    ) {
        this.profileResolver = profileResolver;
        this.storageAllocator = storageAllocator;
        this.importExportService = importExportService;
        this.migrationManager = migrationManager;
        this.repairService = repairService;
        this.launchPreparationService = launchPreparationService;
        this.conflictDetector = conflictDetector;
        this.instanceDiagnostics = instanceDiagnostics;
    }

    public GameInstance createInstance(String name, String mcVersion, String loader) {
        if (name == null || mcVersion == null || loader == null) {
            // On null input the other methods with arguments return null, false or an empty list,
            // but creation rejects it with an exception.
            throw new IllegalArgumentException("Name, mcVersion, and loader must not be null");
        }
        // Takes the first 12 hex digits of a random UUID with the dashes removed, so
        // "3f2a9c1b-7d4e-..." becomes "3f2a9c1b7d4e".
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        long now = System.currentTimeMillis();
        // A new instance starts with no hero profile, size 0, and equal created and updated times.
        GameInstance instance = new GameInstance(id, name, mcVersion, loader, null, now, now, 0);
        // Readers can see the record before its storage is allocated.
        instances.put(id, instance);

        // Allocate default storage
        storageAllocator.allocate(id, 1024 * 1024 * 1024); // 1 GB default
        instanceDiagnostics.recordCreation();
        log.info("Created instance: {} ({} {})", name, mcVersion, loader);
        return instance;
    }

    public GameInstance getInstance(String instanceId) {
        if (instanceId == null) return null;
        // An unknown id gives null, because withHeroProfile passes null through.
        return withHeroProfile(instances.get(instanceId));
    }

    private GameInstance withHeroProfile(GameInstance i) {
        if (i == null) return null;
        // The hero profile id comes from the resolver on every read, so a link made after creation
        // shows up without rewriting the stored record.
        return new GameInstance(i.id(), i.name(), i.mcVersion(), i.loader(), profileResolver.getLinkedProfile(i.id()),
            i.createdAt(), i.updatedAt(), i.sizeBytes());
    }

    public boolean deleteInstance(String instanceId) {
        if (instanceId == null) return false;
        // remove is atomic, so when two deletes of one id run at once, only one sees the record
        // and releases the storage.
        GameInstance removed = instances.remove(instanceId);
        if (removed != null) {
            storageAllocator.release(instanceId);
            instanceDiagnostics.recordDeletion();
            log.info("Deleted instance: {}", instanceId);
            return true;
        }
        return false;
    }

    public String duplicateInstance(String instanceId) {
        if (instanceId == null) return null;
        GameInstance original = instances.get(instanceId);
        if (original == null) return null;

        String newId = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        long now = System.currentTimeMillis();
        GameInstance copy = new GameInstance(
            newId,
            original.name() + " (Copy)",
            original.mcVersion(),
            original.loader(),
            original.heroProfileId(),
            now,
            now,
            original.sizeBytes()
        );
        instances.put(newId, copy);
        // The copy gets the same allocated size as the source, as the allocator reports it at this
        // moment.
        storageAllocator.allocate(newId, storageAllocator.getAllocatedSize(instanceId));
        instanceDiagnostics.recordCreation();

        // Copy profile links
        profileResolver.copyProfiles(instanceId, newId);
        log.info("Duplicated instance {} to {}", instanceId, newId);
        return newId;
    }

    public List<GameInstance> allInstances() {
        // The order follows the concurrent map's iteration, not creation time.
        return instances.values().stream().map(this::withHeroProfile).toList();
    }

    public List<GameInstance> searchInstances(String query) {
        if (query == null || query.isBlank()) return List.of();
        // Matching is a case-insensitive substring test on name, version and loader; the query
        // "Fab" becomes "fab" and matches loader "fabric". Lowercasing uses the default locale.
        String lower = query.toLowerCase();
        return instances.values().stream()
            .filter(i ->
                i.name().toLowerCase().contains(lower) ||
                i.mcVersion().toLowerCase().contains(lower) ||
                i.loader().toLowerCase().contains(lower)
            )
            .map(this::withHeroProfile)
            .collect(Collectors.toUnmodifiableList());
    }

    public int instanceCount() {
        // Reads the map size directly, without resolving any profiles.
        return instances.size();
    }
}
