/*
 * Builds JVM launch argument lists: a heap sized from the requested RAM, version and loader system
 * properties, and fixed GC flags, followed by any custom arguments added earlier. generate always
 * adds UseG1GC, while generateWithProfile takes the collector flag as a parameter. Both append the
 * shared custom list last, and both return unmodifiable copies.
 */
package com.mivetix.core.javamanager;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class JvmArgumentGenerator {
    private static final Logger log = LoggerFactory.getLogger(JvmArgumentGenerator.class);

    private final CopyOnWriteArrayList<String> customArgs = new CopyOnWriteArrayList<>();

    public List<String> generate(String mcVersion, String loader, int ramMB) {
        if (mcVersion == null) mcVersion = "1.20";
        if (loader == null) loader = "vanilla";
        // Clamps the RAM to 512..32768 MB and sets the minimum heap to half the maximum. For
        // example, 256 gives -Xms256M -Xmx512M, and 4096 gives -Xms2048M -Xmx4096M.
        int heapRam = Math.max(512, Math.min(ramMB, 32768));

        List<String> args = new ArrayList<>();
        args.add("-Xms" + (heapRam / 2) + "M");
        args.add("-Xmx" + heapRam + "M");
        args.add("-Dminecraft.client.version=" + mcVersion);
        args.add("-Dhero.loader=" + loader);
        args.add("-XX:+UseG1GC");
        args.add("-XX:MaxGCPauseMillis=50");
        args.add("-XX:+UnlockExperimentalVMOptions");
        args.add("-XX:+DisableExplicitGC");

        // Custom arguments come after the defaults. The debug log below reports ramMB as passed,
        // not the clamped value.
        args.addAll(customArgs);

        log.debug("Generated {} JVM args for mc={}, loader={}, ram={}MB", args.size(), mcVersion, loader, ramMB);
        return List.copyOf(args);
    }

    public List<String> generateWithProfile(String mcVersion, String loader, int ramMB, String gcType) {
        if (gcType == null || gcType.isBlank()) gcType = "UseG1GC";
        int heapRam = Math.max(512, Math.min(ramMB, 32768));

        List<String> args = new ArrayList<>();
        args.add("-Xms" + (heapRam / 2) + "M");
        args.add("-Xmx" + heapRam + "M");
        args.add("-Dminecraft.client.version=" + (mcVersion != null ? mcVersion : "1.20"));
        args.add("-Dhero.loader=" + (loader != null ? loader : "vanilla"));
        // gcType is prefixed with "-XX:+", so callers pass a bare flag name. The blank default
        // UseG1GC reproduces generate's output.
        args.add("-XX:+" + gcType);
        args.add("-XX:MaxGCPauseMillis=50");
        args.add("-XX:+UnlockExperimentalVMOptions");
        args.add("-XX:+DisableExplicitGC");

        args.addAll(customArgs);

        log.debug("Generated {} JVM args with GC={}", args.size(), gcType);
        return List.copyOf(args);
    }

    public void addCustomArg(String arg) {
        if (arg != null && !arg.isBlank()) {
            // Arguments are trimmed and kept in insertion order; duplicates are not filtered.
            customArgs.add(arg.trim());
            log.info("Added custom JVM arg: {}", arg.trim());
        }
    }

    public List<String> getCustomArgs() {
        return List.copyOf(customArgs);
    }

    public void clearCustomArgs() {
        customArgs.clear();
        log.info("Cleared all custom JVM args");
    }

}
