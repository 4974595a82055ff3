/*
 * Exercises the instance-management services that HeroBootstrap wires up. The registry creates,
 * looks up, searches, duplicates and deletes game instances. The storage allocator tracks how much
 * space each instance has, and the profile resolver links profiles to instances. Export/import,
 * migration, repair, launch preparation and conflict detection are covered as well. Every service
 * is resolved from one shared container, so registry and storage state carry over between tests.
 * That is why names carry an "inm-" prefix and why counters are compared as before/after deltas,
 * not absolute values.
 */
package com.mivetix.core.instancemanager;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class InstanceRegistryTest {

    /**
     * One gibibyte. The tests expect a newly created instance to get exactly this allocation, and
     * a healthy validated instance to report it.
     */
    private static final long GIB = 1024L * 1024 * 1024;
    private static InstanceRegistry registry;
    private static StorageAllocator storage;
    private static ProfileResolver profiles;

    /**
     * Starts the container once for the whole class. The static fields are then shared by every
     * test, so state left by one test is visible to the next.
     */
    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
        registry = Hero.services().resolve(InstanceRegistry.class);
        storage = Hero.services().resolve(StorageAllocator.class);
        profiles = Hero.services().resolve(ProfileResolver.class);
    }

    @Test
    void createGetAndDeleteReleasesStorage() {
        InstanceDiagnostics diag = Hero.services().resolve(InstanceDiagnostics.class);
        // The deletion count is read before acting because earlier tests may already have deleted
        // instances. The final assertion checks only the increase by one.
        long deletions = diag.totalDeletions();
        GameInstance inst = registry.createInstance("inm-Survival", "1.20.4", "fabric");
        // Instance ids are expected to be twelve lowercase hex characters.
        assertTrue(inst.id().matches("[0-9a-f]{12}"));
        assertEquals(inst, registry.getInstance(inst.id()));
        assertEquals(GIB, storage.getAllocatedSize(inst.id()));
        // This snapshot is taken while the new instance still holds its allocation. After
        // deletion, the instance count should drop by one and the total by exactly GIB.
        StorageReport before = storage.getStorageReport();

        assertTrue(registry.deleteInstance(inst.id()));
        assertNull(registry.getInstance(inst.id()));
        // The allocator reports -1 for an id with no allocation. This keeps a released id distinct
        // from a zero-size allocation.
        assertEquals(-1, storage.getAllocatedSize(inst.id()));
        StorageReport after = storage.getStorageReport();
        assertEquals(before.instanceCount() - 1, after.instanceCount());
        assertEquals(before.totalAllocated() - GIB, after.totalAllocated());
        assertEquals(deletions + 1, diag.totalDeletions());

        // Deleting the same id a second time reports false instead of throwing.
        assertFalse(registry.deleteInstance(inst.id()));
        assertThrows(IllegalArgumentException.class, () -> registry.createInstance(null, "1.20.4", "fabric"));
    }

    @Test
    void duplicateCopiesLinksStorageAndCountsCreation() {
        InstanceDiagnostics diag = Hero.services().resolve(InstanceDiagnostics.class);
        GameInstance inst = registry.createInstance("inm-Dup", "1.20.4", "fabric");
        profiles.linkModProfile(inst.id(), "inm-mods");
        // The source is shrunk to half a gibibyte before duplicating. This shows that the copy
        // takes the source's current size rather than the default GIB.
        assertTrue(storage.shrink(inst.id(), 512L * 1024 * 1024));
        // The counter is read after the source was created and shrunk, so only the duplicate's
        // creation should add to it.
        long creations = diag.totalCreations();
        String copyId = registry.duplicateInstance(inst.id());
        assertNotEquals(inst.id(), copyId);
        // The copy is named after the source with " (Copy)" appended.
        assertEquals("inm-Dup (Copy)", registry.getInstance(copyId).name());
        assertEquals("inm-mods", profiles.getModProfile(copyId));
        assertEquals(512L * 1024 * 1024, storage.getAllocatedSize(copyId));
        assertEquals(creations + 1, diag.totalCreations());
        // Duplicating an unknown id returns null rather than throwing.
        assertNull(registry.duplicateInstance("inm-none"));
    }

    @Test
    void heroProfileLinkShowsOnHandedOutInstances() {
        GameInstance inst = registry.createInstance("inm-Linked", "1.19.2", "inm-quiltish");
        assertNull(registry.getInstance(inst.id()).heroProfileId());
        profiles.linkHeroProfile(inst.id(), "inm-hero-1");
        // A null link must not clear the earlier one, so the linked profile stays "inm-hero-1".
        profiles.linkHeroProfile(inst.id(), null);
        assertEquals("inm-hero-1", profiles.getLinkedProfile(inst.id()));
        // The link was made through the resolver after creation. Even so, getInstance,
        // searchInstances, allInstances and duplicateInstance must all show it, so the link cannot
        // be frozen into the instance when it is created.
        assertEquals("inm-hero-1", registry.getInstance(inst.id()).heroProfileId());
        // Search ignores case: the upper-case query still matches the loader "inm-quiltish", used
        // here by this one instance only.
        assertEquals(List.of("inm-hero-1"), registry.searchInstances("INM-QUILTISH").stream().map(GameInstance::heroProfileId).toList());
        assertTrue(registry.allInstances().stream().anyMatch(i -> i.id().equals(inst.id()) && "inm-hero-1".equals(i.heroProfileId())));
        String copyId = registry.duplicateInstance(inst.id());
        assertEquals("inm-hero-1", registry.getInstance(copyId).heroProfileId());
    }

    @Test
    void searchMatchesNameVersionOrLoader() {
        GameInstance a = registry.createInstance("inm-SearchA", "9.99.1", "inm-loader-x");
        GameInstance b = registry.createInstance("inm-SearchB", "9.99.2", "inm-loader-y");
        assertEquals(List.of(a.id()), registry.searchInstances("inm-loader-x").stream().map(GameInstance::id).toList());
        assertEquals(List.of(b.id()), registry.searchInstances("9.99.2").stream().map(GameInstance::id).toList());
        // "inm-search" matches both "inm-SearchA" and "inm-SearchB" as a case-insensitive
        // substring. A blank query returns an empty list rather than everything.
        assertEquals(2, registry.searchInstances("inm-search").size());
        assertEquals(List.of(), registry.searchInstances("  "));
    }

    @Test
    void storageShrinkRespectsUsedSpaceAndSize() {
        // A zero-size allocation returns null.
        assertNull(storage.allocate("inm-store", 0));
        storage.allocate("inm-store", 1000);
        assertTrue(storage.shrink("inm-store", 600));
        assertEquals(600, storage.getAllocatedSize("inm-store"));
        // Nothing has been used, so after shrinking from 1000 to 600 the free space equals the new
        // size, 600.
        assertEquals(600, storage.getFreeSpace("inm-store"));
        // A negative size and an unknown id are both refused with false.
        assertFalse(storage.shrink("inm-store", -1));
        assertFalse(storage.shrink("inm-none", 10));
        // Released so the shared allocator does not keep this id for later tests.
        storage.release("inm-store");
    }

    @Test
    void exportImportAndFormats() {
        ImportExportService io = Hero.services().resolve(ImportExportService.class);
        ExportResult exp = io.exportInstance("inm-exp", "zip");
        // The export path is built as exports/<id>.<format>.
        assertEquals("exports/inm-exp.zip", exp.filePath());
        assertEquals(536870912L, exp.sizeBytes());
        ImportResult imp = io.importInstance("inm-pack.mrpack");
        assertTrue(imp.success());
        assertTrue(imp.instanceId().startsWith("imported-"));
        // Import depends on the file extension. An unsupported one yields a failed result whose
        // message names the file.
        assertEquals(new ImportResult(false, null, "Unsupported format: a.txt"), io.importInstance("a.txt"));
        assertTrue(io.validateExport("x.zip"));
        assertFalse(io.validateExport("x.rar"));
    }

    @Test
    void migrationPlanAndRollback() {
        MigrationManager migrations = Hero.services().resolve(MigrationManager.class);
        MigrationPlan plan = migrations.migrateVersion("inm-mig", "1.21");
        // Index 1 is the plan's second step, and it names the target version.
        assertEquals(5, plan.steps().size());
        assertEquals("Download version 1.21", plan.steps().get(1));
        assertTrue(plan.rollbackAvailable());
        assertEquals(List.of(plan), migrations.getMigrationHistory("inm-mig"));
        assertTrue(migrations.rollbackMigration("inm-mig"));
        // Rollback succeeds once, and the second call finds nothing to undo.
        assertFalse(migrations.rollbackMigration("inm-mig"));
        // A null instance id still produces a plan, but one that cannot be rolled back.
        assertFalse(migrations.migrateVersion(null, "1.21").rollbackAvailable());
    }

    @Test
    void repairPrepareAndConflicts() {
        RepairService repair = Hero.services().resolve(RepairService.class);
        assertTrue(repair.repair("inm-rep").success());
        assertTrue(repair.rebuildConfig("inm-rep"));
        // Repair history keeps actions in the order they were performed.
        assertEquals(List.of("repair", "rebuild-config"), repair.getRepairHistory("inm-rep").stream().map(RepairOutcome::action).toList());
        assertFalse(repair.repair(" ").success());
        assertEquals(new InstanceHealth(true, 0, 0, GIB), repair.validate("inm-rep"));

        LaunchPreparationService prep = Hero.services().resolve(LaunchPreparationService.class);
        PreparationResult ready = prep.prepare("inm-prep");
        assertTrue(ready.ready());
        // Preparation points at the java launcher under the running JVM's java.home.
        assertEquals(System.getProperty("java.home") + "/bin/java", ready.javaPath());
        assertTrue(prep.isReady("inm-prep"));
        assertEquals(new PreparationResult(false, List.of("Invalid instance ID"), null, List.of()), prep.prepare(""));

        ConflictDetector conflicts = Hero.services().resolve(ConflictDetector.class);
        ConflictReport report = conflicts.detectAll("conflict-instance");
        // For "conflict-instance" the expected counts are two mod, one shader and one pack
        // conflict. "inm-clean" gets an entirely empty report.
        assertEquals(List.of(2, 1, 1), List.of(report.modConflicts().size(), report.shaderConflicts().size(), report.packConflicts().size()));
        assertEquals(new ConflictReport(List.of(), List.of(), List.of()), conflicts.detectAll("inm-clean"));
    }
}
