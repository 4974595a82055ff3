/*
 * Declares a registry of HeroModule objects keyed by id, with removal by id, lookups by id, by
 * implementing type or by category, a list of all, and counts of enabled and loaded modules.
 */
package com.mivetix.api.module;

import java.util.List;
import java.util.Optional;
import java.util.Set;

/** Registry of modules. */
public interface ModuleManager {
    void register(HeroModule module);

    void unregister(String id);

    Optional<ModuleContainer> get(String id);

    <T extends HeroModule> Optional<T> getByType(Class<T> type);

    Set<ModuleContainer> getByCategory(ModuleCategory category);

    List<ModuleContainer> getAll();

    int enabledCount();

    int loadedCount();
}
