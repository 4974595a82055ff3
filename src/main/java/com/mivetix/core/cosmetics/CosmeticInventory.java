/*
 * Holds a set of cosmetics keyed by id, plus a separate set of equipped ids that only ever names
 * ids the inventory held when they were equipped. Adding replaces any entry with the same id,
 * removing clears both maps, and the list getters return copies or newly built lists rather than
 * the live maps.
 */
package com.mivetix.core.cosmetics;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class CosmeticInventory {

    private final ConcurrentHashMap<String, Cosmetic> cosmetics = new ConcurrentHashMap<>();
    /**
     * Used as a concurrent set: only the keys matter, and each value stored is true.
     */
    private final ConcurrentHashMap<String, Boolean> equipped = new ConcurrentHashMap<>();

    public void addCosmetic(Cosmetic cosmetic) {
        cosmetics.put(cosmetic.id(), cosmetic);
    }

    public void removeCosmetic(String cosmeticId) {
        cosmetics.remove(cosmeticId);
        equipped.remove(cosmeticId);
    }

    public boolean hasCosmetic(String cosmeticId) {
        return cosmetics.containsKey(cosmeticId);
    }

    public List<Cosmetic> getCosmetics() {
        return java.util.List.copyOf(cosmetics.values());
    }

    /**
     * Looks each equipped id up in the cosmetics map and drops any that are no longer present, so
     * an entry removed concurrently simply disappears from the result.
     */
    public List<Cosmetic> getEquipped() {
        return equipped.keySet().stream()
            .map(cosmetics::get)
            .filter(c -> c != null)
            .collect(Collectors.toList());
    }

    /**
     * Unknown ids are ignored, and equipping an already equipped id leaves the set unchanged.
     */
    public void equip(String cosmeticId) {
        if (cosmetics.containsKey(cosmeticId)) {
            equipped.put(cosmeticId, true);
        }
    }

    public void unequip(String cosmeticId) {
        equipped.remove(cosmeticId);
    }

    public int getCount() {
        return cosmetics.size();
    }
}
