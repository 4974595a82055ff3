/*
 * Coordinates Java runtime management through collaborators passed to its constructor, mostly by
 * delegating to them. discoverRuntimes registers the running JVM's home and also a JAVA_HOME that
 * differs from it. selectRuntime prefers the registry default and falls back to the first
 * compatible entry. downloadRuntime registers a successful download and records every outcome in
 * diagnostics. Because collaborators are injected, several services can share one registry or one
 * collector.
 */
package com.mivetix.core.javamanager;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public final class JavaDiscoveryService {
    private static final Logger log = LoggerFactory.getLogger(JavaDiscoveryService.class);

    private final RuntimeRegistry runtimeRegistry;
    private final VersionResolver versionResolver;
    private final DownloadEngine downloadEngine;
    private final ChecksumVerifier checksumVerifier;
    private final LaunchConfigurationManager launchConfigurationManager;
    private final JvmArgumentGenerator jvmArgumentGenerator;
    private final RuntimeRepairService runtimeRepairService;
    private final DiagnosticsCollector diagnosticsCollector;

    public JavaDiscoveryService(RuntimeRegistry runtimeRegistry,
                                VersionResolver versionResolver,
                                DownloadEngine downloadEngine,
                                ChecksumVerifier checksumVerifier,
                                LaunchConfigurationManager launchConfigurationManager,
                                JvmArgumentGenerator jvmArgumentGenerator,
                                RuntimeRepairService runtimeRepairService,
                                DiagnosticsCollector diagnosticsCollector) {
        this.runtimeRegistry = runtimeRegistry;
        this.versionResolver = versionResolver;
        this.downloadEngine = downloadEngine;
        this.checksumVerifier = checksumVerifier;
        this.launchConfigurationManager = launchConfigurationManager;
        this.jvmArgumentGenerator = jvmArgumentGenerator;
        this.runtimeRepairService = runtimeRepairService;
        this.diagnosticsCollector = diagnosticsCollector;
    }

    public List<JavaRuntime> discoverRuntimes() {
        log.info("Discovering Java runtimes");
        // Every call counts as one discovery, even when nothing is found.
        diagnosticsCollector.recordDiscovery();
        System.getProperty("os.name").toLowerCase();
        List<JavaRuntime> discovered = new ArrayList<>();

        String javaHome = System.getProperty("java.home");
        if (javaHome != null) {
            String id = "auto-java-" + System.currentTimeMillis() + "-" + runtimeRegistry.count();
            // The registry count is read before registering, so only a runtime added to an empty
            // registry is built as default.
            JavaRuntime rt = new JavaRuntime(id,
                    System.getProperty("java.version"),
                    System.getProperty("java.vendor"),
                    javaHome,
                    runtimeRegistry.count() == 0,
                    System.currentTimeMillis());
            // setDefault runs only when register returns true and the runtime was built as
            // default.
            if (runtimeRegistry.register(rt) && rt.isDefault()) {
                runtimeRegistry.setDefault(id);
            }
            discovered.add(rt);
        }

        String javaHomeAlt = System.getenv("JAVA_HOME");
        // JAVA_HOME is added only when it is set and differs from java.home. Its version and
        // vendor are recorded as "unknown", and it is never made default.
        if (javaHomeAlt != null && !javaHomeAlt.equals(javaHome)) {
            String id = "auto-java-" + System.currentTimeMillis() + "-" + runtimeRegistry.count();
            JavaRuntime rt = new JavaRuntime(id, "unknown", "unknown", javaHomeAlt, false, System.currentTimeMillis());
            runtimeRegistry.register(rt);
            discovered.add(rt);
        }

        log.info("Discovered {} Java runtime(s)", discovered.size());
        // Returns an unmodifiable list of what this call found, not the whole registry.
        return List.copyOf(discovered);
    }

    public JavaRuntime getRuntime(String id) {
        return runtimeRegistry.get(id);
    }

    public JavaRuntime selectRuntime(String mcVersion, String loader) {
        log.info("Selecting runtime for mc={}, loader={}", mcVersion, loader);
        versionResolver.resolve(mcVersion, loader);

        // The default wins if it is compatible with mcVersion; otherwise the first compatible
        // runtime in registry.all() order is returned. The result is null when none fits, so
        // callers must handle null.
        if (runtimeRegistry.getDefault() != null) {
            JavaRuntime defaultRt = runtimeRegistry.getDefault();
            if (versionResolver.isCompatible(mcVersion, defaultRt.version())) {
                return defaultRt;
            }
        }

        List<JavaRuntime> candidates = runtimeRegistry.all();
        for (JavaRuntime rt : candidates) {
            if (versionResolver.isCompatible(mcVersion, rt.version())) {
                return rt;
            }
        }

        return null;
    }

    public boolean downloadRuntime(String version) {
        log.info("Downloading Java runtime version: {}", version);
        // For example, version "17" with tmpdir "/tmp" downloads to "/tmp/hero-java-17". A blank
        // version is rejected by the engine and counts as a failed download.
        String dest = System.getProperty("java.io.tmpdir") + "/hero-java-" + version;
        JavaDownloadResult result = downloadEngine.downloadRuntime(version, dest);
        if (result.success()) {
            // The registered runtime reuses the engine's id, so verify and repair calls can refer
            // to it. Its vendor is set to "downloaded", and it is never default.
            JavaRuntime rt = new JavaRuntime(result.runtimeId(), version,
                    "downloaded", result.path(), false, System.currentTimeMillis());
            runtimeRegistry.register(rt);
        }
        // Recorded for both outcomes, so failed attempts also count toward totalDownloads.
        diagnosticsCollector.recordDownload(result.success());
        return result.success();
    }

    public boolean verifyRuntime(String runtimeId) {
        log.info("Verifying runtime: {}", runtimeId);
        VerificationResult result = checksumVerifier.verifyAll(runtimeId);
        return result.valid();
    }

    public List<String> getRecommendedArgs(String mcVersion) {
        // Fixed to loader "vanilla" and 2048 MB, which gives -Xms1024M -Xmx2048M plus the
        // generator's defaults and any custom arguments.
        return jvmArgumentGenerator.generate(mcVersion, "vanilla", 2048);
    }

    public boolean repairRuntime(String runtimeId) {
        log.info("Repairing runtime: {}", runtimeId);
        RepairResult result = runtimeRepairService.repair(runtimeId);
        return result.success();
    }

    public JavaDiagnosticsReport getDiagnostics() {
        return diagnosticsCollector.generateReport();
    }

}
