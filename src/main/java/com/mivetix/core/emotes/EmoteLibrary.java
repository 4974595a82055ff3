/*
 * Holds emote definitions in a concurrent map keyed by id, seeded with five built-in emotes at
 * construction. register adds or replaces entries, and lookups, category filtering and
 * case-insensitive search read the current values. Results come back as new lists or set copies
 * rather than live views of the map.
 */
package com.mivetix.core.emotes;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages emote definitions and discovery.
 */
public class EmoteLibrary {
    /**
     * Emote definition.
     */
    public record EmoteDefinition(
        String id,
        String name,
        String category,
        int duration,
        List<String> tags
    ) {
        public EmoteDefinition {
            // List.copyOf makes the tags immutable and throws NullPointerException for a null list
            // or a null tag, so tags must be a non-null list, possibly empty.
            tags = List.copyOf(tags);
        }
    }

    private static final Logger log = LoggerFactory.getLogger(EmoteLibrary.class);
    private final Map<String, EmoteDefinition> emotes = new ConcurrentHashMap<>();

    public EmoteLibrary() {
        // Built-in emotes
        registerBuiltin("wave", "Wave", "greeting", 2000, List.of("hand", "hello"));
        registerBuiltin("dance", "Dance", "celebration", 4000, List.of("move", "party"));
        registerBuiltin("sit", "Sit", "idle", 1000, List.of("rest", "pose"));
        registerBuiltin("point", "Point", "action", 1500, List.of("hand", "direction"));
        registerBuiltin("salute", "Salute", "greeting", 2500, List.of("hand", "respect"));
    }

    private void registerBuiltin(String id, String name, String category, int duration, List<String> tags) {
        emotes.put(id, new EmoteDefinition(id, name, category, duration, tags));
    }

    /**
     * Register custom emote.
     */
    public boolean register(EmoteDefinition definition) {
        // Returns false for a null definition or null id; any other definition replaces an
        // existing entry with the same id and returns true.
        if (definition == null || definition.id() == null) return false;
        emotes.put(definition.id(), definition);
        log.info("Registered emote: {} ({})", definition.id(), definition.name());
        return true;
    }

    /**
     * Get emote definition.
     */
    public EmoteDefinition get(String emoteId) {
        return emotes.get(emoteId);
    }

    /**
     * Check if emote exists.
     */
    public boolean contains(String emoteId) {
        return emotes.containsKey(emoteId);
    }

    /**
     * Find emotes by category.
     */
    public List<EmoteDefinition> findByCategory(String category) {
        // The category match ignores case, so "Greeting" finds wave and salute; a null category
        // matches nothing.
        return emotes.values().stream()
            .filter(e -> e.category().equalsIgnoreCase(category))
            .toList();
    }

    /**
     * Search emotes by tag or name.
     */
    public List<EmoteDefinition> search(String query) {
        // The query must not be null. An empty query matches every emote, and "hand" matches wave,
        // point and salute through their tags; result order follows map iteration and is not
        // fixed.
        String lower = query.toLowerCase();
        return emotes.values().stream()
            .filter(e -> e.name().toLowerCase().contains(lower) ||
                        e.id().toLowerCase().contains(lower) ||
                        e.tags().stream().anyMatch(t -> t.toLowerCase().contains(lower)))
            .toList();
    }

    /**
     * Get all emote IDs.
     */
    public Set<String> availableEmotes() {
        return Set.copyOf(emotes.keySet());
    }

    /**
     * Get total emotes.
     */
    public int size() {
        return emotes.size();
    }
}
