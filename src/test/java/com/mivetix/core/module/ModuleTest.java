/*
 * Exercises the module subsystem after a full bootstrap: discovery of the class-path probe module,
 * registration, dependency-ordered loading, validation-aware loading, the dependency sorter, the
 * validator, the isolator and the startup profiler. Every test shares the one ModuleManagerImpl
 * resolved in boot. Every anonymous test module appends its id to the static enabled list from
 * onEnable, so each test uses its own ids to avoid collisions in that shared registry. Ordering
 * checks read positions in that list rather than its whole contents.
 */
package com.mivetix.core.module;

import com.mivetix.api.module.HeroModule;
import com.mivetix.api.module.ModuleCategory;
import com.mivetix.api.module.ModuleContainer;
import com.mivetix.common.util.Version;
import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import com.mivetix.core.module.graph.DependencySorter;
import com.mivetix.core.module.graph.ModuleDependencyException;
import com.mivetix.core.module.validator.ModuleValidator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ModuleTest {
    /**
     * Holds the id of each test module whose onEnable runs, in call order; it is never cleared, so
     * assertions look only at membership or relative positions.
     */
    private static final List<String> enabled = new CopyOnWriteArrayList<>();
    private static ModuleManagerImpl modules;

    @BeforeAll
    static void boot() {
        // Starts the platform once for the class; the module manager is then resolved from its
        // service registry and reused by every test.
        HeroBootstrap.start();
        modules = Hero.services().resolve(ModuleManagerImpl.class);
    }

    /**
     * Builds an in-memory module at version 1.0.0 in category UTILITY; throwOnConstruct makes
     * onConstruct throw IllegalStateException to drive the load-failure path, and onEnable records
     * the id in enabled.
     */
    private static HeroModule module(String id, boolean throwOnConstruct) {
        return new HeroModule() {
            @Override public String id() { return id; }
            @Override public String name() { return "Module " + id; }
            @Override public String version() { return "1.0.0"; }
            @Override public ModuleCategory category() { return ModuleCategory.UTILITY; }
            @Override public void onConstruct() {
                if (throwOnConstruct) throw new IllegalStateException("construct failed");
            }
            @Override public void onEnable() { enabled.add(id); }
        };
    }

    /**
     * Wraps a non-throwing module in a container so the sorter can be fed directly, without going
     * through the manager.
     */
    private static ModuleContainer container(String id) {
        return new ModuleContainerImpl(module(id, false));
    }

    @Test
    void startFindsConfiguresAndEnablesTheClassPathModule() {
        // boot-probe is expected to have been found on the class path during start, with HOOKS
        // showing its lifecycle order: construct, config, services, events, enable.
        ModuleContainer probe = modules.get("boot-probe").orElseThrow();
        assertTrue(probe.isEnabled());
        assertEquals(List.of("construct", "config", "services", "events", "enable"), BootProbeModule.HOOKS);
        // The probe's config must be the very instance that create returns for namespace modules
        // and id boot-probe, so create is expected to hand back the same object for the same pair.
        assertSame(Hero.configManager().create("modules", "boot-probe"), BootProbeModule.config);
        assertSame(Hero.services(), BootProbeModule.services);
        assertSame(Hero.eventBus(), BootProbeModule.bus);
        // Bad_ID contains uppercase letters, which breaks the id rule checked below, so start
        // skips it.
        assertTrue(modules.get("Bad_ID").isEmpty(), "the invalid module is skipped before it is loaded");
    }

    @Test
    void registryEnablesAndRefusesDuplicates() {
        // Measured against the count at entry because other tests enable modules in the same
        // shared manager.
        int before = modules.enabledCount();
        modules.register(module("reg-one", false));
        assertTrue(modules.enableModule("reg-one"));
        assertEquals(before + 1, modules.enabledCount());
        // A second register with an id already present must throw, even though the module is a new
        // object.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> modules.register(module("reg-one", false)));
        assertEquals("Module already registered: reg-one", e.getMessage());
    }

    @Test
    void loadAllInOrderFollowsDependenciesAndRecordsInvalidModules() {
        modules.register(module("order-second", false));
        modules.register(module("order-first", false));
        modules.register(module("Order_Bad", false));
        // order-second depends on order-first; they were registered in the reverse order, so a
        // passing result can only come from the sorter.
        modules.dependencySorter().addDependency("order-second", "order-first");
        modules.loadAllInOrder();
        // Compares indexes because enabled also holds ids from other tests; the list's text is the
        // failure message.
        assertTrue(enabled.indexOf("order-first") < enabled.indexOf("order-second"), enabled.toString());
        assertFalse(enabled.contains("Order_Bad"));
        // The invalid id is never enabled but is recorded in getModuleFailures under its id.
        assertTrue(modules.getModuleFailures().containsKey("Order_Bad"));
    }

    @Test
    void loaderReportsWhetherTheModuleWasRegistered() {
        ModuleLoader loader = Hero.services().resolve(ModuleLoader.class);
        // loadWithValidation returns true only when the module ends up registered; a module whose
        // onConstruct throws and one with an invalid id both give false, and the throwing one
        // stays out of the registry.
        assertTrue(loader.loadWithValidation(module("load-ok", false)));
        assertTrue(modules.get("load-ok").isPresent());
        assertFalse(loader.loadWithValidation(module("load-throws", true)));
        assertFalse(loader.loadWithValidation(module("Load_Bad", false)));
        assertTrue(modules.get("load-throws").isEmpty());
    }

    @Test
    void sorterOrdersByDependencyAndDetectsCycles() {
        DependencySorter sorter = new DependencySorter();
        sorter.addDependency("gb", "ga");
        // With gb depending on ga, the input [gb, ga] sorts to [ga, gb].
        assertEquals(List.of("ga", "gb"), sorter.sort(List.of(container("gb"), container("ga"))).stream().map(ModuleContainer::id).toList());
        // Adding the reverse edge closes a cycle; the message traces the path from the first input
        // module round to itself.
        sorter.addDependency("ga", "gb");
        ModuleDependencyException e = assertThrows(ModuleDependencyException.class, () -> sorter.sort(List.of(container("gb"), container("ga"))));
        assertEquals("Circular dependency detected: gb -> ga -> gb", e.getMessage());
    }

    @Test
    void validatorRulesAndIsolatorAndProfiler() {
        ModuleValidator validator = modules.moduleValidator();
        assertEquals(List.of("Module ID 'Bad_ID' must start with a letter and contain only lowercase letters, digits, underscores, and hyphens"),
            validator.validate(module("Bad_ID", false)).errors());
        // Version 0.0.0 stays valid but draws a development-version warning.
        ModuleValidator.ValidationResult dev = validator.validateVersion("m", Version.parse("0.0.0"), Set.of());
        assertTrue(dev.valid());
        assertEquals(List.of("Module 'm' is using development version 0.0.0"), dev.warnings());
        // A beta pre-release checked against a set holding 1.0.0 yields exactly one warning.
        assertEquals(1, validator.validateVersion("m", Version.parse("1.0.0-beta"), Set.of("1.0.0")).warnings().size());

        int failures = modules.moduleIsolator().getFailureCount();
        // safeCall catches the thrown exception, returns false and adds one to the isolator's
        // failure count.
        assertFalse(modules.moduleIsolator().safeCall(() -> { throw new RuntimeException("boom"); }));
        assertEquals(failures + 1, modules.moduleIsolator().getFailureCount());

        var profiler = new com.mivetix.core.module.profiler.ModuleStartupProfiler();
        // Ending a module that was never started returns -1.
        assertEquals(-1, profiler.endModule("never"));
        profiler.startModule("p");
        long ms = profiler.endModule("p");
        // The report lists each module with its time, then a total; with one module the total
        // equals that module's time.
        assertEquals("Module Load Report\n  p: " + ms + "ms\nTotal: " + ms + "ms", profiler.getReport());
    }
}
