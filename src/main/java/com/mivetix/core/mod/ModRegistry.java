/*
 * Stores ModInfo records in a concurrent map keyed by id, and the first registration of an id
 * wins. Because ModInfo is immutable, enable and disable replace the stored record with a copy
 * whose enabled flag differs. The query methods return unmodifiable lists built from the values
 * present at call time.
 */
package com.mivetix.core.mod;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Collectors;

public class ModRegistry {
    private static final Logger log = LoggerFactory.getLogger(ModRegistry.class);
    private final ConcurrentMap<String, ModInfo> mods = new ConcurrentHashMap<>();

    public boolean register(ModInfo mod) {
        if (mod == null) return false;
        // putIfAbsent keeps the existing record for a duplicate id and returns false. A null mod
        // also returns false.
        return mods.putIfAbsent(mod.id(), mod) == null;
    }

    public boolean unregister(String modId) {
        return mods.remove(modId) != null;
    }

    public ModInfo get(String modId) {
        return mods.get(modId);
    }

    public List<ModInfo> all() {
        // This is a snapshot that later changes do not reach. Its order follows hash map
        // iteration, not registration.
        return List.copyOf(mods.values());
    }

    public List<ModInfo> findByLoader(String loader) {
        // A null loader returns an empty list instead of throwing, and mods whose own loader is
        // null never match.
        if (loader == null) return List.of();
        return mods.values().stream()
            .filter(m -> loader.equals(m.loader()))
            .collect(Collectors.toUnmodifiableList());
    }

    public List<ModInfo> findByAuthor(String author) {
        if (author == null) return List.of();
        return mods.values().stream()
            .filter(m -> author.equals(m.author()))
            .collect(Collectors.toUnmodifiableList());
    }

    public void enable(String modId) {
        var existing = mods.get(modId);
        // Acts only when the flag actually changes, so repeated calls neither rewrite nor log. An
        // unknown id is ignored silently.
        if (existing != null && !existing.enabled()) {
            var updated = new ModInfo(existing.id(), existing.name(), existing.version(),
                existing.loader(), existing.author(), existing.description(), true);
            mods.put(modId, updated);
            log.info("Enabled mod: {}", modId);
        }
    }

    public void disable(String modId) {
        var existing = mods.get(modId);
        // Mirrors enable: a disabled or unknown mod is left untouched.
        if (existing != null && existing.enabled()) {
            var updated = new ModInfo(existing.id(), existing.name(), existing.version(),
                existing.loader(), existing.author(), existing.description(), false);
            mods.put(modId, updated);
            log.info("Disabled mod: {}", modId);
        }
    }

    public boolean isEnabled(String modId) {
        var mod = mods.get(modId);
        return mod != null && mod.enabled();
    }

    public int count() {
        return mods.size();
    }

    public List<ModInfo> search(String query) {
        // A null or blank query returns nothing rather than every mod.
        if (query == null || query.isBlank()) return List.of();
        var lower = query.toLowerCase();
        return mods.values().stream()
            .filter(m -> m.id().toLowerCase().contains(lower)
                || m.name().toLowerCase().contains(lower)
                || m.author().toLowerCase().contains(lower))
            .collect(Collectors.toUnmodifiableList());
    }
}
