package com.mivetix.core.crossplatformui;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Manages a pipeline of rendering passes.
 *
 * <p>Thread-safe implementation using {@link CopyOnWriteArrayList}.</p>
 */
public class RenderPipeline {
    private static final Logger log = LoggerFactory.getLogger(RenderPipeline.class);

    private final List<String> passes = new CopyOnWriteArrayList<>();

    public RenderPipeline() {
        // Default passes
        passes.add("transform");
        passes.add("decorate");
        passes.add("composite");
    }

    /**
     * Adds a render pass to the pipeline.
     *
     * @param passName the pass name identifier
     */
    public void addPass(String passName) {
        passes.add(passName);
        log.info("Render pass added: {}", passName);
    }

    /**
     * Removes a render pass from the pipeline.
     *
     * @param passName the pass name identifier
     * @return true if the pass was removed
     */
    public boolean removePass(String passName) {
        boolean removed = passes.remove(passName);
        if (removed) {
            log.info("Render pass removed: {}", passName);
        }
        return removed;
    }

    /**
     * Returns all registered render passes.
     *
     * @return unmodifiable list of pass names
     */
    public List<String> getPasses() {
        return List.copyOf(passes);
    }

    /**
     * Renders a frame through the pipeline; currently only logs the frame and pass count.
     *
     * @param frameId frame identifier
     * @return always {@code true}
     */
    public boolean render(String frameId) {
        log.info("Rendering frame: {} with {} passes", frameId, passes.size());
        return true;
    }

    /**
     * Returns the number of render passes in the pipeline.
     *
     * @return pass count
     */
    public int getPassCount() {
        return passes.size();
    }
}
