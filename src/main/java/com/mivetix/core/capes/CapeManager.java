/*
 * Front for the cape subsystem that routes calls to a registry, a renderer, an animation manager,
 * an ownership manager and a diagnostics collector. Registration, rendering and animation consult
 * the registry and feed diagnostics only when the call takes effect, while ownership calls pass
 * straight through without checking the registry. The no-argument constructor builds fresh
 * collaborators, the other accepts shared or substitute instances, and the accessors expose
 * whichever instances are held.
 */
package com.mivetix.core.capes;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

/**
 * Entry point tying together cape registration, rendering, ownership and animation.
 */
public class CapeManager {

    private static final Logger log = LoggerFactory.getLogger(CapeManager.class);

    private final CapeRegistry registry;
    private final CapeRenderer renderer;
    private final CapeAnimationManager animationManager;
    private final CapeOwnershipManager ownershipManager;
    private final CapeDiagnostics diagnostics;

    public CapeManager() {
        this.registry = new CapeRegistry();
        this.renderer = new CapeRenderer();
        this.animationManager = new CapeAnimationManager();
        this.ownershipManager = new CapeOwnershipManager();
        this.diagnostics = new CapeDiagnostics();
    }

    public CapeManager(
        CapeRegistry registry,
        CapeRenderer renderer,
        CapeAnimationManager animationManager,
        CapeOwnershipManager ownershipManager,
        CapeDiagnostics diagnostics
    ) {
        this.registry = registry;
        this.renderer = renderer;
        this.animationManager = animationManager;
        this.ownershipManager = ownershipManager;
        this.diagnostics = diagnostics;
    }

    // --- Cape Registration ---

    public boolean registerCape(CapeRegistry.Cape cape) {
        boolean registered = registry.register(cape);
        // Only successful registrations are counted; a null cape, a null ID or an ID already
        // present returns false and records nothing.
        if (registered) {
            diagnostics.recordRegistration(cape.id(), cape.type());
        }
        return registered;
    }

    public boolean unregisterCape(String capeId) {
        return registry.unregister(capeId);
    }

    // --- Rendering ---

    public boolean renderCape(String capeId, int frame) {
        // Unregistered IDs are refused here, before anything is recorded, so the render counter
        // counts only known capes.
        if (registry.get(capeId) == null) {
            return false;
        }
        // The render is counted before the renderer runs, and the renderer's result is returned
        // unchanged.
        diagnostics.recordRender(capeId);
        return renderer.render(capeId, frame);
    }

    // --- Ownership ---

    public void assignCape(String playerId, String capeId) {
        ownershipManager.assignCape(playerId, capeId);
    }

    public boolean removeCape(String playerId, String capeId) {
        return ownershipManager.removeCape(playerId, capeId);
    }

    // --- Animation ---

    public void setAnimation(String capeId, String animationType) {
        var cape = registry.get(capeId);
        // Capes that are not registered or not flagged animated are ignored silently, with no
        // animation stored and nothing counted.
        if (cape != null && cape.animated()) {
            animationManager.setAnimation(capeId, animationType);
            diagnostics.recordAnimation(capeId);
        }
    }

    // --- Accessors ---

    public CapeRegistry registry() {
        return registry;
    }

    public CapeRenderer renderer() {
        return renderer;
    }

    public CapeAnimationManager animationManager() {
        return animationManager;
    }

    public CapeOwnershipManager ownershipManager() {
        return ownershipManager;
    }

    public CapeDiagnostics diagnostics() {
        return diagnostics;
    }
}
