/*
 * Catalogue of cosmetics keyed by id, where registering an existing id replaces the earlier entry.
 * Lookups and filters read the concurrent map directly, so results reflect whatever is registered
 * at the moment of the call.
 */
package com.mivetix.core.cosmetics;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class CosmeticRegistry {

    private final ConcurrentHashMap<String, Cosmetic> cosmetics = new ConcurrentHashMap<>();

    public void register(Cosmetic cosmetic) {
        cosmetics.put(cosmetic.id(), cosmetic);
    }

    public void unregister(String cosmeticId) {
        cosmetics.remove(cosmeticId);
    }

    public Cosmetic get(String cosmeticId) {
        return cosmetics.get(cosmeticId);
    }

    /**
     * Matches with equals on each entry, so every registered cosmetic needs a non-null type; a
     * null argument simply matches nothing.
     */
    public List<Cosmetic> listByType(String type) {
        return cosmetics.values().stream()
            .filter(c -> c.type().equals(type))
            .collect(Collectors.toList());
    }

    public List<Cosmetic> listByRarity(String rarity) {
        return cosmetics.values().stream()
            .filter(c -> c.rarity().equals(rarity))
            .collect(Collectors.toList());
    }

    /**
     * Unlike the filter methods, this returns an unmodifiable snapshot.
     */
    public List<Cosmetic> listAll() {
        return java.util.List.copyOf(cosmetics.values());
    }

    public int count() {
        return cosmetics.size();
    }

    /**
     * Case-insensitive substring match on either id or name, so "HAT" finds an id "red_hat"; an
     * empty query matches everything and a null query throws.
     */
    public List<Cosmetic> search(String query) {
        String lower = query.toLowerCase();
        return cosmetics.values().stream()
            .filter(c -> c.id().toLowerCase().contains(lower)
                || c.name().toLowerCase().contains(lower))
            .collect(Collectors.toList());
    }
}
