/*
 * Wraps one HeroModule with its id and a lifecycle state that starts at LOADED and changes only
 * through enable and disable. Both operations call the module's own hook first and update the
 * state only after the hook returns, so a thrown exception leaves the container ERRORED instead.
 * toggle chooses between the two based on the current state.
 */
package com.mivetix.core.module;

import com.mivetix.api.module.HeroModule;
import com.mivetix.api.module.ModuleContainer;
import com.mivetix.api.module.ModuleState;
import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

public class ModuleContainerImpl implements ModuleContainer {
    private static final Logger log = LoggerFactory.getLogger(ModuleContainerImpl.class);

    private final String id;
    private final HeroModule module;
    private ModuleState state;

    public ModuleContainerImpl(HeroModule module) {
        this.id = module.id();
        this.module = module;
        // Every container starts as LOADED, which is neither ENABLED nor DISABLED, so both enable
        // and disable will run their hooks the first time.
        this.state = ModuleState.LOADED;
    }

    @Override
    public String id() {
        return id;
    }

    @Override
    public HeroModule module() {
        return module;
    }

    @Override
    public ModuleState state() {
        return state;
    }

    @Override
    public boolean isEnabled() {
        return state == ModuleState.ENABLED;
    }

    @Override
    public void enable() {
        // Only ENABLED is skipped. A container in LOADED, DISABLED or ERRORED state calls onEnable
        // again, so an errored module can be retried.
        if (state == ModuleState.ENABLED) return;

        try {
            module.onEnable();
            state = ModuleState.ENABLED;
            log.info("Enabled module: {} ({})", module.name(), id);
        } catch (Exception e) {
            // The exception is logged and not rethrown, so callers learn of the failure only
            // through state() or isEnabled().
            state = ModuleState.ERRORED;
            log.error(e, "Failed to enable module: {} ({})", module.name(), id);
        }
    }

    @Override
    public void disable() {
        // Only DISABLED is skipped, so a LOADED or ERRORED container still has onDisable called.
        if (state == ModuleState.DISABLED) return;

        try {
            module.onDisable();
            state = ModuleState.DISABLED;
            log.info("Disabled module: {} ({})", module.name(), id);
        } catch (Exception e) {
            state = ModuleState.ERRORED;
            log.error(e, "Failed to disable module: {} ({})", module.name(), id);
        }
    }

    /**
     * Any state other than ENABLED counts as off here, so toggling an ERRORED container attempts
     * enable.
     */
    public void toggle() {
        if (isEnabled()) {
            disable();
        } else {
            enable();
        }
    }
}
