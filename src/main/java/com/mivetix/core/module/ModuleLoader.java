/*
 * Takes HeroModule instances, given directly or discovered through ServiceLoader, and runs each
 * through construct, config, services and event hooks before registering it with the
 * ModuleManager. Registration happens only after all four hooks succeed, and load swallows any
 * exception, so a failed module is simply absent from the manager. The loadWithValidation path
 * first runs the ModuleValidator, then times the load with the profiler and reports success by
 * checking the manager afterwards. enableAll is a separate later step that enables whatever the
 * manager holds and times each enable with the same profiler.
 */
package com.mivetix.core.module;

import com.mivetix.api.config.Config;
import com.mivetix.api.config.ConfigManager;
import com.mivetix.api.event.EventBus;
import com.mivetix.api.module.HeroModule;
import com.mivetix.api.module.ModuleContainer;
import com.mivetix.api.module.ModuleManager;
import com.mivetix.api.service.ServiceContainer;
import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.core.module.profiler.ModuleStartupProfiler;
import com.mivetix.core.module.validator.ModuleValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

/**
 * Loads and enables HeroModules in the correct lifecycle order.
 * Sequence: construct → inject config → inject services → subscribe events → enable.
 */
public class ModuleLoader {
    private static final Logger log = LoggerFactory.getLogger(ModuleLoader.class);

    private final ModuleManager moduleManager;
    private final ServiceContainer services;
    private final EventBus eventBus;
    private final ConfigManager configManager;
    private final ModuleValidator moduleValidator;
    private final ModuleStartupProfiler moduleStartupProfiler;

    public ModuleLoader(ServiceContainer services, EventBus eventBus,
                        ModuleManager moduleManager, ConfigManager configManager) {
        this.services = services;
        this.eventBus = eventBus;
        this.moduleManager = moduleManager;
        this.configManager = configManager;
        // The default validator is given the same manager this loader registers into.
        this.moduleValidator = new ModuleValidator(moduleManager);
        this.moduleStartupProfiler = new ModuleStartupProfiler();
    }

    /**
     * Constructor with explicit validator and profiler; null values fall back to defaults.
     */
    public ModuleLoader(ServiceContainer services, EventBus eventBus,
                        ModuleManager moduleManager, ConfigManager configManager,
                        ModuleValidator moduleValidator, ModuleStartupProfiler moduleStartupProfiler) {
        this.services = services;
        this.eventBus = eventBus;
        this.moduleManager = moduleManager;
        this.configManager = configManager;
        // Passing null for either collaborator gives the same defaults as the four-argument
        // constructor.
        this.moduleValidator = moduleValidator != null ? moduleValidator : new ModuleValidator(moduleManager);
        this.moduleStartupProfiler = moduleStartupProfiler != null ? moduleStartupProfiler : new ModuleStartupProfiler();
    }

    /**
     * Returns the module validator.
     */
    public ModuleValidator validator() {
        return moduleValidator;
    }

    /**
     * Returns the module startup profiler.
     */
    public ModuleStartupProfiler profiler() {
        return moduleStartupProfiler;
    }

    /**
     * Each module is loaded independently; one failing does not stop the rest, because load
     * catches its own exceptions.
     */
    public void load(HeroModule... modules) {
        for (HeroModule module : modules) {
            load(module);
        }
    }

    /**
     * Phases run strictly in order and any exception aborts the remaining phases. Because register
     * is the last step, a module whose hook throws is never registered and enableAll will not see
     * it.
     */
    public void load(HeroModule module) {
        try {
            // Phase 1: Construction
            module.onConstruct();

            // Phase 2: Config injection
            Config config = configManager.create("modules", module.id());
            // The config is obtained from the manager under the "modules" group and the module's
            // id, so each module gets its own config.
            module.onConfig(config);

            // Phase 3: Service injection
            module.onServices(services);

            // Phase 4: Event subscription
            module.onEvents(eventBus);

            // Register in manager
            moduleManager.register(module);

            // Reached only once register has returned without throwing.
            log.info("Loaded module: {} v{} ({})", module.name(), module.version(), module.id());
        } catch (Exception e) {
            // The exception is logged and not rethrown, so callers cannot tell from load itself
            // that it failed.
            log.error(e, "Failed to load module: {} ({})", module.name(), module.id());
        }
    }

    /**
     * Load a module with validation before registration.
     *
     * @param module to load
     * @return true if module loaded successfully
     */
    public boolean loadWithValidation(HeroModule module) {
        // Validate before loading
        ModuleValidator.ValidationResult result = moduleValidator.validate(module);

        // An invalid result returns before the profiler is started, so rejected modules leave no
        // timing entry.
        if (!result.valid()) {
            log.error("Validation failed for module {}: {}", module.id(), result.errors());
            return false;
        }

        // Warnings are logged but do not block loading.
        if (!result.warnings().isEmpty()) {
            for (String warning : result.warnings()) {
                log.warn("Module {} validation warning: {}", module.id(), warning);
            }
        }

        // Profile the load
        try {
            // load never throws for hook failures, so success is decided afterwards by whether the
            // manager now holds the id. This catch handles exceptions from the profiler or the
            // manager lookup, and it still ends the profiler entry.
            moduleStartupProfiler.startModule(module.id());
            load(module);
            moduleStartupProfiler.endModule(module.id());
            return moduleManager.get(module.id()).isPresent();
        } catch (Exception e) {
            moduleStartupProfiler.endModule(module.id());
            log.error(e, "Failed to load module: {} ({})", module.name(), module.id());
            return false;
        }
    }

    /**
     * Validate each of the given modules.
     *
     * @param modules list of module instances
     * @return list of validation results
     */
    public List<ModuleValidator.ValidationResult> validateAll(List<HeroModule> modules) {
        // Results are added in the same order as the input list, and loadAll pairs them with
        // modules by index.
        List<ModuleValidator.ValidationResult> results = new ArrayList<>();

        for (HeroModule module : modules) {
            ModuleValidator.ValidationResult result = moduleValidator.validate(module);
            results.add(result);
        }

        return results;
    }

    /**
     * Discover modules via ServiceLoader, validate them and load the valid ones.
     */
    public void loadAll() {
        // ServiceLoader instantiates each provider listed for HeroModule as the loop iterates it.
        ServiceLoader<HeroModule> loader = ServiceLoader.load(HeroModule.class);
        List<HeroModule> discovered = new ArrayList<>();

        for (HeroModule module : loader) {
            discovered.add(module);
        }

        // With nothing discovered, validation and loading are skipped entirely.
        if (discovered.isEmpty()) {
            log.info("No modules discovered via ServiceLoader");
            return;
        }

        // Validate all first
        List<ModuleValidator.ValidationResult> validationResults = validateAll(discovered);
        // Only counts failures for the summary warning; the per-module skipping happens in the
        // loop below.
        long failedCount = validationResults.stream().filter(r -> !r.valid()).count();

        if (failedCount > 0) {
            log.warn("{} module(s) failed pre-flight validation", failedCount);
        }

        // Load modules that passed validation
        for (int i = 0; i < discovered.size(); i++) {
            HeroModule module = discovered.get(i);
            // Index i matches because validateAll returns one result per module in list order.
            ModuleValidator.ValidationResult result = validationResults.get(i);

            if (!result.valid()) {
                log.error("Skipping invalid module {}: {}", module.id(), result.errors());
                continue;
            }

            // This validates the module a second time before loading and profiling it.
            loadWithValidation(module);
        }

        log.info("Loaded {} module(s) via ServiceLoader", discovered.size());
    }

    /**
     * Enable all loaded modules that aren't already enabled.
     */
    public void enableAll() {
        // Modules are enabled in the order getAll returns them, with no dependency sorting. Each
        // container skips its hook if already enabled, and a failing enable marks it ERRORED
        // rather than throwing.
        for (ModuleContainer container : moduleManager.getAll()) {
            moduleStartupProfiler.startModule(container.id());
            container.enable();
            moduleStartupProfiler.endModule(container.id());
        }
        // The count is read from the manager after the loop, so it includes modules that were
        // already enabled before this call.
        log.info("Enabled {} module(s)", moduleManager.enabledCount());
    }
}
