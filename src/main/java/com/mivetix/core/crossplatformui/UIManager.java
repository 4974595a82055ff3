package com.mivetix.core.crossplatformui;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

/**
 * Central UI manager — coordinates ScreenManager, LayoutEngine,
 * ComponentLibrary, and RenderPipeline.
 *
 * <p>Thread-safe implementation using delegate subsystems.</p>
 */
public class UIManager {
    private static final Logger log = LoggerFactory.getLogger(UIManager.class);

    private final ScreenManager screenManager = new ScreenManager();
    private final LayoutEngine layoutEngine = new LayoutEngine();
    private final ComponentLibrary componentLibrary = new ComponentLibrary();
    private final RenderPipeline renderPipeline = new RenderPipeline();

    private volatile boolean initialized = false;

    /**
     * Initializes the UI manager.
     */
    public void initialize() {
        this.initialized = true;
        log.info("UIManager initialized");
    }

    /**
     * Shuts down the UI manager and clears the screen history.
     */
    public void shutdown() {
        this.initialized = false;
        this.screenManager.clearHistory();
        log.info("UIManager shut down");
    }

    /**
     * Returns the screen manager.
     *
     * @return ScreenManager instance
     */
    public ScreenManager getScreenManager() {
        return screenManager;
    }

    /**
     * Returns the layout engine.
     *
     * @return LayoutEngine instance
     */
    public LayoutEngine getLayoutEngine() {
        return layoutEngine;
    }

    /**
     * Returns the component library.
     *
     * @return ComponentLibrary instance
     */
    public ComponentLibrary getComponentLibrary() {
        return componentLibrary;
    }

    /**
     * Returns the render pipeline.
     *
     * @return RenderPipeline instance
     */
    public RenderPipeline getRenderPipeline() {
        return renderPipeline;
    }

    /**
     * Returns whether the UI manager is initialized.
     *
     * @return {@code true} if initialized
     */
    public boolean isInitialized() {
        return initialized;
    }
}
