/*
 * Builds one instance of each studio component and hands them out through accessors. A single
 * StudioDiagnostics is shared by the project, merge, preview and export managers, so its counters
 * total the activity of all four. The asset browser takes no diagnostics, so its scans are not
 * counted.
 */
package com.mivetix.core.resourcepackstudio;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

public class ResourcePackStudioManager {

    private static final Logger log = LoggerFactory.getLogger(ResourcePackStudioManager.class);

    /**
     * Declared first because field initialisers run in order and the managers below need it
     * non-null.
     */
    private final StudioDiagnostics diagnostics = new StudioDiagnostics();
    private final ProjectManager projectManager = new ProjectManager(diagnostics);
    private final AssetBrowser assetBrowser = new AssetBrowser();
    private final MergeManager mergeManager = new MergeManager(diagnostics);
    private final PreviewManager previewManager = new PreviewManager(diagnostics);
    private final ExportManager exportManager = new ExportManager(diagnostics);

    public ResourcePackStudioManager() {
        log.info("ResourcePackStudioManager initialized");
    }

    public ProjectManager projectManager() { return projectManager; }
    public AssetBrowser assetBrowser() { return assetBrowser; }
    public MergeManager mergeManager() { return mergeManager; }
    public PreviewManager previewManager() { return previewManager; }
    public ExportManager exportManager() { return exportManager; }
    public StudioDiagnostics diagnostics() { return diagnostics; }
}
