package com.mivetix.core.cosmetics;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CosmeticManager {

    private static final Logger log = LoggerFactory.getLogger(CosmeticManager.class);

    private final CosmeticRegistry registry;
    private final CosmeticInventory inventory;
    private final CosmeticRenderer renderer;
    private final CosmeticDiagnostics diagnostics;
    private final ConcurrentHashMap<String, java.util.List<String>> userEquipped;

    public CosmeticManager() {
        this.registry = new CosmeticRegistry();
        this.inventory = new CosmeticInventory();
        this.renderer = new CosmeticRenderer();
        this.diagnostics = new CosmeticDiagnostics();
        this.userEquipped = new ConcurrentHashMap<>();
    }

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
        if (cosmetic == null || !cosmetic.unlocked()) {
            return;
        }

        inventory.equip(cosmeticId);
        userEquipped.computeIfAbsent(userId, k -> new java.util.ArrayList<>()).add(cosmeticId);
        diagnostics.recordEquip();

        log.info("User {} equipped {}", userId, cosmeticId);
    }

    public void unequipCosmetic(String userId, String cosmeticId) {
        inventory.unequip(cosmeticId);
        java.util.List<String> equipped = userEquipped.get(userId);
        if (equipped != null) {
            equipped.remove(cosmeticId);
        }
        diagnostics.recordUnequip();

        log.info("User {} unequipped {}", userId, cosmeticId);
    }

    public java.util.List<Cosmetic> getEquippedCosmetics(String userId) {
        return inventory.getEquipped();
    }

    public java.util.List<Cosmetic> getAvailableCosmetics(String userId) {
        return inventory.getCosmetics();
    }

    public boolean unlockCosmetic(String userId, String cosmeticId) {
        Cosmetic cosmetic = registry.get(cosmeticId);
        if (cosmetic == null) {
            return false;
        }

        Cosmetic unlocked = new Cosmetic(
            cosmetic.id(),
            cosmetic.name(),
            cosmetic.type(),
            cosmetic.rarity(),
            cosmetic.modelPath(),
            true,
            false
        );
        registry.register(unlocked);
        inventory.addCosmetic(unlocked);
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
