/*
 * Keeps an in-memory registry of desktop entries keyed by name, with create, remove, existence,
 * listing and validity checks. The map is concurrent, so these methods can be called from several
 * threads without extra locking.
 */
package com.mivetix.core.linux;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DesktopEntryManager {
    public record DesktopEntry(String name, String exec, String icon, boolean valid) {}

    private static final Logger log = LoggerFactory.getLogger(DesktopEntryManager.class);
    private final ConcurrentHashMap<String, DesktopEntry> entries = new ConcurrentHashMap<>();

    public boolean createEntry(String name, String exec, String icon, String comment) {
        if (name == null || exec == null) {
            log.warn("createEntry called with null arguments");
            return false;
        }

        // A null icon is stored as an empty string, and every entry made here is marked valid.
        // Reusing a name replaces the earlier entry and still returns true.
        DesktopEntry entry = new DesktopEntry(name, exec, icon != null ? icon : "", true);
        entries.put(name, entry);
        log.info("Created desktop entry: {}", name);
        return true;
    }

    public boolean removeEntry(String name) {
        if (name == null) {
            log.warn("removeEntry called with null name");
            return false;
        }

        DesktopEntry removed = entries.remove(name);
        if (removed != null) {
            log.info("Removed desktop entry: {}", name);
            return true;
        }

        log.warn("Desktop entry not found: {}", name);
        return false;
    }

    public boolean entryExists(String name) {
        if (name == null) return false;
        return entries.containsKey(name);
    }

    public List<DesktopEntry> getEntries() {
        // Returns a copy so callers cannot change the registry. Its order follows the map's
        // iteration order, not creation order.
        return new ArrayList<>(entries.values());
    }

    public boolean validateEntry(String name) {
        if (name == null) return false;
        DesktopEntry entry = entries.get(name);
        // An unknown name and an entry marked invalid both yield false.
        return entry != null && entry.valid();
    }
}
