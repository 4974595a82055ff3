/*
 * Builds one ModRegistry, shares it with the DependencyResolver, and wires both to the other mod
 * services. It forwards common operations to them and updates ModDiagnostics along the way. The
 * accessors expose each service, so callers can reach features that are not forwarded here.
 */
package com.mivetix.core.mod;

import java.util.List;

public class ModManager {
    private final ModRegistry registry = new ModRegistry();
    /**
     * The resolver receives this same registry instance, so mods registered through this class
     * count as satisfied dependencies.
     */
    private final DependencyResolver dependencyResolver = new DependencyResolver(registry);
    private final CompatibilityManager compatibilityManager = new CompatibilityManager();
    private final UpdateManager updateManager = new UpdateManager();
    private final ConflictAnalyzer conflictAnalyzer = new ConflictAnalyzer();
    private final ModDiagnostics diagnostics = new ModDiagnostics();

    public ModRegistry registry() { return registry; }
    public DependencyResolver dependencyResolver() { return dependencyResolver; }
    public CompatibilityManager compatibilityManager() { return compatibilityManager; }
    public UpdateManager updateManager() { return updateManager; }
    public ConflictAnalyzer conflictAnalyzer() { return conflictAnalyzer; }
    public ModDiagnostics diagnostics() { return diagnostics; }

    public boolean register(ModInfo mod) {
        var result = registry.register(mod);
        // Only a newly added id is counted. A duplicate id returns false and leaves the counter
        // alone.
        if (result) diagnostics.recordRegistration();
        return result;
    }

    /**
     * Removes only the registry entry. Dependency, compatibility, conflict and update data for the
     * id stay in place.
     */
    public boolean unregister(String modId) {
        return registry.unregister(modId);
    }

    public List<ModInfo> allMods() {
        return registry.all();
    }

    public List<ModInfo> searchMods(String query) {
        return registry.search(query);
    }

    public void enableMod(String modId) {
        registry.enable(modId);
        // Counted on every call, even when the id is unknown or already enabled, since
        // registry.enable does nothing in those cases.
        diagnostics.recordEnable();
    }

    public void disableMod(String modId) {
        registry.disable(modId);
        diagnostics.recordDisable();
    }

    public ResolutionResult resolveDependencies(String modId) {
        return dependencyResolver.resolve(modId);
    }

    public UpdateInfo checkUpdate(String modId) {
        var mod = registry.get(modId);
        // An unregistered id is checked with UpdateManager's default current version "1.0.0",
        // while a registered mod uses its own version.
        var info = mod == null ? updateManager.checkForUpdate(modId) : updateManager.checkForUpdate(modId, mod.version());
        // Every check is counted, whatever its outcome.
        diagnostics.recordUpdate();
        return info;
    }

    public ModReport generateDiagnosticReport() {
        return diagnostics.generateReport();
    }
}
