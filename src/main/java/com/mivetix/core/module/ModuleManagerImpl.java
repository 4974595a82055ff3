package com.mivetix.core.module;

import com.mivetix.api.module.HeroModule;
import com.mivetix.api.module.ModuleCategory;
import com.mivetix.api.module.ModuleContainer;
import com.mivetix.api.module.ModuleManager;
import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.core.module.graph.DependencySorter;
import com.mivetix.core.module.graph.ModuleDependencyException;
import com.mivetix.core.module.isolator.ModuleIsolator;
import com.mivetix.core.module.profiler.ModuleStartupProfiler;
import com.mivetix.core.module.validator.ModuleValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class ModuleManagerImpl implements ModuleManager {
    private static final Logger log = LoggerFactory.getLogger(ModuleManagerImpl.class);

    private final Map<String, ModuleContainer> modules = new ConcurrentHashMap<>();
    private final DependencySorter dependencySorter;
    private final ModuleValidator moduleValidator;
    private final ModuleIsolator moduleIsolator;
    private final ModuleStartupProfiler moduleStartupProfiler;

    public ModuleManagerImpl() {
        this.dependencySorter = new DependencySorter();
        this.moduleValidator = new ModuleValidator(this);
        this.moduleIsolator = new ModuleIsolator();
        this.moduleStartupProfiler = new ModuleStartupProfiler();
    }

    /**
     * Constructor with explicit dependencies; null values fall back to defaults.
     */
    public ModuleManagerImpl(DependencySorter dependencySorter, ModuleValidator moduleValidator,
                             ModuleIsolator moduleIsolator, ModuleStartupProfiler moduleStartupProfiler) {
        this.dependencySorter = dependencySorter != null ? dependencySorter : new DependencySorter();
        this.moduleValidator = moduleValidator != null ? moduleValidator : new ModuleValidator(this);
        this.moduleIsolator = moduleIsolator != null ? moduleIsolator : new ModuleIsolator();
        this.moduleStartupProfiler = moduleStartupProfiler != null ? moduleStartupProfiler : new ModuleStartupProfiler();
    }

    /**
     * Returns the dependency sorter for external access.
     */
    public DependencySorter dependencySorter() {
        return dependencySorter;
    }

    /**
     * Returns the module validator for external access.
     */
    public ModuleValidator moduleValidator() {
        return moduleValidator;
    }

    /**
     * Returns the module isolator for external access.
     */
    public ModuleIsolator moduleIsolator() {
        return moduleIsolator;
    }

    /**
     * Returns the module startup profiler for external access.
     */
    public ModuleStartupProfiler moduleStartupProfiler() {
        return moduleStartupProfiler;
    }

    @Override
    public void register(HeroModule module) {
        String id = module.id();
        if (modules.containsKey(id)) {
            throw new IllegalArgumentException("Module already registered: " + id);
        }

        ModuleContainer container = new ModuleContainerImpl(module);
        modules.put(id, container);
    }

    public void unregister(String id) {
        ModuleContainer container = modules.remove(id);
        if (container != null && container.isEnabled()) {
            moduleIsolator.safeDisable(container);
        }
    }

    @Override
    public Optional<ModuleContainer> get(String id) {
        return Optional.ofNullable(modules.get(id));
    }

    public <T extends HeroModule> Optional<T> getByType(Class<T> type) {
        return modules.values().stream()
            .map(ModuleContainer::module)
            .filter(type::isInstance)
            .map(m -> (T) m)
            .findFirst();
    }

    @Override
    public List<ModuleContainer> getAll() {
        return List.copyOf(modules.values());
    }

    public Set<ModuleContainer> getByCategory(ModuleCategory category) {
        return modules.values().stream()
            .filter(m -> m.module().category() == category)
            .collect(Collectors.toSet());
    }

    @Override
    public int enabledCount() {
        return (int) modules.values().stream()
            .filter(ModuleContainer::isEnabled)
            .count();
    }

    public int loadedCount() {
        return modules.size();
    }

    /**
     * Sorts all registered modules by dependency order and enables them.
     *
     * <p>It:</p>
     * <ol>
     *     <li>Sorts modules by dependency</li>
     *     <li>Validates each module before enabling</li>
     *     <li>Enables modules in correct order</li>
     * </ol>
     *
     * @throws ModuleDependencyException if the modules cannot be sorted by their dependencies
     */
    public void loadAllInOrder() {
        List<ModuleContainer> allContainers = new ArrayList<>(modules.values());

        // Sort by dependencies
        List<ModuleContainer> sorted;
        try {
            sorted = dependencySorter.sort(allContainers);
        } catch (ModuleDependencyException e) {
            log.error(e, "Failed to sort modules by dependencies");
            throw e;
        }

        log.info("Loading {} modules in dependency order", sorted.size());

        // Enable in order
        for (ModuleContainer container : sorted) {
            HeroModule module = container.module();

            // Validate before enabling
            ModuleValidator.ValidationResult result = moduleValidator.validate(module);
            if (!result.valid()) {
                log.error("Module validation failed for {}: {}", module.id(), result.errors());
                moduleIsolator.recordFailure(module.id(),
                    new RuntimeException("Validation failed: " + result.errors()));
                continue;
            }

            if (!result.warnings().isEmpty()) {
                for (String warning : result.warnings()) {
                    log.warn("Module {}: {}", module.id(), warning);
                }
            }

            // Enable with profiling
            moduleStartupProfiler.startModule(container.id());
            boolean success = moduleIsolator.safeEnable(container);
            long ms = moduleStartupProfiler.endModule(container.id());

            if (success) {
                log.info("Enabled module: {} ({}) [{}ms]", container.module().name(), container.id(), ms);
            }
        }

        // Clear the validator's pending state
        moduleValidator.clearPending();
    }

    /**
     * Attempts to reload a module by disabling and re-enabling it.
     *
     * @param id the module ID to reload
     * @return true if the module was successfully reloaded
     */
    public boolean reload(String id) {
        ModuleContainer container = modules.get(id);
        if (container == null) {
            log.error("Cannot reload unknown module: {}", id);
            return false;
        }

        log.info("Reloading module: {} ({})", container.module().name(), id);

        // Disable first
        if (container.isEnabled()) {
            boolean disabled = moduleIsolator.safeDisable(container);
            if (!disabled) {
                log.error("Failed to disable module: {}", id);
                return false;
            }
        }

        // Re-enable
        moduleStartupProfiler.startModule(id + "_reload");
        boolean enabled = moduleIsolator.safeEnable(container);
        moduleStartupProfiler.endModule(id + "_reload");

        return enabled;
    }

    /**
     * Returns a load performance report.
     */
    public String getLoadReport() {
        return moduleStartupProfiler.getReport();
    }

    /**
     * Enables a module with isolation support.
     *
     * @param id the module ID
     * @return true if the module was enabled successfully
     */
    public boolean enableModule(String id) {
        ModuleContainer container = modules.get(id);
        if (container == null) {
            return false;
        }
        return moduleIsolator.safeEnable(container);
    }

    /**
     * Disables a module with isolation support.
     *
     * @param id the module ID
     * @return true if the module was disabled successfully
     */
    public boolean disableModule(String id) {
        ModuleContainer container = modules.get(id);
        if (container == null) {
            return false;
        }
        return moduleIsolator.safeDisable(container);
    }

    /**
     * Returns all module failures tracked by the isolator.
     */
    public Map<String, Throwable> getModuleFailures() {
        return moduleIsolator.getFailures();
    }
}
