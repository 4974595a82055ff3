/*
 * Coordinates the cosmetic features: the registry is the catalogue that every lookup goes through,
 * while this class keeps per-user unlocked sets and per-user equipped lists. A user must unlock a
 * cosmetic before equipping it; unlocking rewrites the registry entry as unlocked and also adds it
 * to the inventory. Equip and unequip update both the shared inventory, whose equipped flag is not
 * tied to any user, and the calling user's own list, then count the event in diagnostics. The
 * renderer is only held and exposed through its getter.
 */
package com.mivetix.core.cosmetics;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CosmeticManager {

    private static final Logger log = LoggerFactory.getLogger(CosmeticManager.class);

    private final CosmeticRegistry registry;
    private final CosmeticInventory inventory;
    private final CosmeticRenderer renderer;
    private final CosmeticDiagnostics diagnostics;
    /**
     * Per-user equipped ids in equip order; the lists are plain ArrayLists, so duplicates are
     * kept.
     */
    private final ConcurrentHashMap<String, java.util.List<String>> userEquipped;
    /**
     * Per-user unlocked ids, each set created with ConcurrentHashMap.newKeySet so concurrent adds
     * for one user are safe.
     */
    private final ConcurrentHashMap<String, Set<String>> userUnlocked = new ConcurrentHashMap<>();

    public CosmeticManager() {
        this.registry = new CosmeticRegistry();
        this.inventory = new CosmeticInventory();
        this.renderer = new CosmeticRenderer();
        this.diagnostics = new CosmeticDiagnostics();
        this.userEquipped = new ConcurrentHashMap<>();
    }

    /**
     * The passed components are stored as given, so they stay shared with the caller; the per-user
     * maps always start empty.
     */
    public CosmeticManager(CosmeticRegistry registry, CosmeticInventory inventory,
                           CosmeticRenderer renderer, CosmeticDiagnostics diagnostics) {
        this.registry = registry;
        this.inventory = inventory;
        this.renderer = renderer;
        this.diagnostics = diagnostics;
        this.userEquipped = new ConcurrentHashMap<>();
    }

    public void equipCosmetic(String userId, String cosmeticId) {
        Cosmetic cosmetic = registry.get(cosmeticId);
        // Silently does nothing when the id is not registered or this user has not unlocked it; a
        // user with no unlock entry is treated as having an empty set.
        if (cosmetic == null || !userUnlocked.getOrDefault(userId, Set.of()).contains(cosmeticId)) {
            return;
        }

        inventory.equip(cosmeticId);
        // Equipping the same id twice adds it twice, and a later unequip removes only one
        // occurrence.
        userEquipped.computeIfAbsent(userId, k -> new java.util.ArrayList<>()).add(cosmeticId);
        diagnostics.recordEquip();

        log.info("User {} equipped {}", userId, cosmeticId);
    }

    public void unequipCosmetic(String userId, String cosmeticId) {
        // Runs even if the user never equipped the cosmetic, and the unequip counter is
        // incremented in every case.
        inventory.unequip(cosmeticId);
        java.util.List<String> equipped = userEquipped.get(userId);
        if (equipped != null) {
            equipped.remove(cosmeticId);
        }
        diagnostics.recordUnequip();

        log.info("User {} unequipped {}", userId, cosmeticId);
    }

    public java.util.List<Cosmetic> getEquippedCosmetics(String userId) {
        // Ids whose registry entry has since been removed are filtered out, so the result can be
        // shorter than the stored list.
        return userEquipped.getOrDefault(userId, List.of()).stream()
            .map(registry::get).filter(c -> c != null).toList();
    }

    public java.util.List<Cosmetic> getAvailableCosmetics(String userId) {
        return userUnlocked.getOrDefault(userId, Set.of()).stream()
            .map(registry::get).filter(c -> c != null).toList();
    }

    public boolean unlockCosmetic(String userId, String cosmeticId) {
        Cosmetic cosmetic = registry.get(cosmeticId);
        if (cosmetic == null) {
            return false;
        }

        // The rebuilt record forces unlocked to true and equipped to false while copying every
        // other field unchanged.
        Cosmetic unlocked = new Cosmetic(
            cosmetic.id(),
            cosmetic.name(),
            cosmetic.type(),
            cosmetic.rarity(),
            cosmetic.modelPath(),
            true,
            false
        );
        // Replaces the catalogue entry for all users, since the registry is keyed only by cosmetic
        // id.
        registry.register(unlocked);
        inventory.addCosmetic(unlocked);
        // Unlocking an id the user already holds changes nothing in the set but still returns true
        // and counts another unlock.
        userUnlocked.computeIfAbsent(userId, k -> ConcurrentHashMap.newKeySet()).add(cosmeticId);
        diagnostics.recordUnlock();

        log.info("User {} unlocked {}", userId, cosmeticId);
        return true;
    }

    public PreviewData previewCosmetic(String cosmeticId) {
        Cosmetic cosmetic = registry.get(cosmeticId);
        if (cosmetic == null) {
            return null;
        }

        diagnostics.recordPreview();
        log.info("Previewing cosmetic {}", cosmeticId);

        // The preview is built from the id alone with fixed dimensions and size; for id "hat" the
        // path becomes "/preview/hat.png".
        return new PreviewData(
            cosmeticId,
            "/preview/" + cosmeticId + ".png",
            256,
            256,
            102400L
        );
    }

    public CosmeticRegistry getRegistry() {
        return registry;
    }

    public CosmeticInventory getInventory() {
        return inventory;
    }

    public CosmeticRenderer getRenderer() {
        return renderer;
    }

    public CosmeticDiagnostics getDiagnostics() {
        return diagnostics;
    }
}
