/*
 * Bundles the SDK manager, validation, profiler and doc generator services passed in by the
 * caller, plus a production isolation flag that starts true. initialize fills the SDK manager with
 * three core modules, and createDebugSession builds a fresh session on demand. The toolkit itself
 * only stores and exposes these objects.
 */
package com.mivetix.core.developer;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

/**
 * 开发者工具主入口，整合SDK、调试、验证、性能分析和文档生成。
 * 在{@link #initialize()}中注册核心SDK模块；{@link #productionIsolation}默认为true，
 * 可通过{@link #setProductionIsolation(boolean)}修改。
 */
public class DevToolkit {
    private static final Logger log = LoggerFactory.getLogger(DevToolkit.class);

    private final SdkManager sdkManager;
    private final ValidationService validationService;
    private final ProfilerService profilerService;
    private final DocGenerator docGenerator;
    /**
     * Only stored and returned here; volatile so a change made through the setter is seen by other
     * threads.
     */
    private volatile boolean productionIsolation = true;

    public DevToolkit(SdkManager sdkManager, ValidationService validationService,
                       ProfilerService profilerService, DocGenerator docGenerator) {
        this.sdkManager = sdkManager;
        this.validationService = validationService;
        this.profilerService = profilerService;
        this.docGenerator = docGenerator;
    }

    /**
     * Modules are keyed by name, so calling this twice replaces the three modules instead of
     * adding more; the logged count also includes any modules registered earlier.
     */
    public void initialize() {
        // 注册核心SDK模块
        sdkManager.registerModule("core", "1.0.0", "Core SDK module with base APIs");
        sdkManager.registerModule("ui", "1.0.0", "UI extension SDK module");
        sdkManager.registerModule("performance", "1.0.0", "Performance profiling SDK");
        log.info("DevToolkit initialized with {} modules", sdkManager.moduleCount());
    }

    /**
     * The toolkit keeps no reference to the session; the caller owns it.
     */
    public DebugSession createDebugSession(String target) {
        DebugSession session = new DebugSession(target);
        log.info("Created debug session for target: {}", target);
        return session;
    }

    public SdkManager sdkManager() { return sdkManager; }
    public ValidationService validationService() { return validationService; }
    public ProfilerService profilerService() { return profilerService; }
    public DocGenerator docGenerator() { return docGenerator; }

    public boolean productionIsolation() { return productionIsolation; }
    public void setProductionIsolation(boolean productionIsolation) { this.productionIsolation = productionIsolation; }
}
