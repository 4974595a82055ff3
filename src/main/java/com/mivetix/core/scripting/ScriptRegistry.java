/*
 * Stores scripts in memory by id and offers lookup, category filtering and a case-insensitive
 * search over name, id and category.
 */
package com.mivetix.core.scripting;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ScriptRegistry {
    private final ConcurrentMap<String, Script> scripts = new ConcurrentHashMap<>();

    public void register(Script script) {
        // Registering an existing id replaces the earlier script.
        scripts.put(script.id(), script);
    }

    public void unregister(String scriptId) {
        scripts.remove(scriptId);
    }

    public Script get(String scriptId) {
        return scripts.get(scriptId);
    }

    public List<Script> getByCategory(String category) {
        // Case-insensitive exact match; a null category matches nothing.
        return scripts.values().stream()
                .filter(s -> s.category().equalsIgnoreCase(category))
                .toList();
    }

    public List<Script> search(String query) {
        // The query must be non-null. It is lowercased once and matched as a substring of each
        // field, so "tool" finds a name like "ImageTool"; name, id and category must be non-null.
        String q = query.toLowerCase();
        return scripts.values().stream()
                .filter(s -> s.name().toLowerCase().contains(q)
                        || s.id().toLowerCase().contains(q)
                        || s.category().toLowerCase().contains(q))
                .toList();
    }

    public int count() {
        return scripts.size();
    }

    public List<Script> getAll() {
        // Modifiable copy, unlike the unmodifiable lists returned by the stream filters.
        return new ArrayList<>(scripts.values());
    }
}
