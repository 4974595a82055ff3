/*
 * Tests Java runtime management. This covers discovery of the running JVM and a registry of
 * runtimes with a default. It also covers choosing a runtime for a game version and loader through
 * the version resolver. Downloads, verification, JVM argument generation, per-instance launch
 * settings and file checksums are tested too. Discovery and downloads add to the same shared
 * registry that selection reads, so entries from one test remain for the others. Test ids use a
 * "jm-" prefix.
 */
package com.mivetix.core.javamanager;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class JavaDiscoveryServiceTest {

    private static JavaDiscoveryService java;
    private static RuntimeRegistry registry;

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
        java = Hero.services().resolve(JavaDiscoveryService.class);
        registry = Hero.services().resolve(RuntimeRegistry.class);
    }

    @Test
    void discoveryRegistersTheRunningJvmUnderDistinctIdsAndSetsADefault() {
        // Two discovery runs follow, so the count should rise by two.
        long before = java.getDiagnostics().totalDiscoveries();
        List<JavaRuntime> first = java.discoverRuntimes();
        List<JavaRuntime> second = java.discoverRuntimes();
        JavaRuntime jvm = first.get(0);
        assertEquals(System.getProperty("java.home"), jvm.path());
        assertEquals(System.getProperty("java.version"), jvm.version());
        assertEquals(System.getProperty("java.vendor"), jvm.vendor());
        assertTrue(jvm.id().startsWith("auto-java-"));
        // Each discovery registers the JVM again under a new id instead of reusing the old one,
        // and both ids remain resolvable.
        assertNotEquals(jvm.id(), second.get(0).id());
        for (JavaRuntime rt : first) {
            assertEquals(rt.path(), java.getRuntime(rt.id()).path());
        }
        assertEquals(second.get(0).path(), java.getRuntime(second.get(0).id()).path());
        assertNotNull(registry.getDefault());
        // Whether the discovered runtime becomes the default depends on registry state left by
        // other tests. The id check therefore runs only when the runtime is marked default.
        if (jvm.isDefault()) {
            assertEquals(jvm.id(), registry.getDefault().id());
        }
        assertEquals(before + 2, java.getDiagnostics().totalDiscoveries());
    }

    @Test
    void selectionUsesMajorVersionsAndPatchReleases() {
        registry.register(new JavaRuntime("jm-17", "17.0.2", "jm-vendor", "/jm/17", false, 1L));
        registry.register(new JavaRuntime("jm-8", "1.8.0_292", "jm-vendor", "/jm/8", false, 1L));
        registry.setDefault("jm-17");
        assertEquals("jm-17", java.selectRuntime("1.20.4", "fabric").id());
        // A patch release and its base version resolve alike, and here both pick the 17 runtime.
        assertEquals("jm-17", java.selectRuntime("1.20", "fabric").id());
        JavaRuntime for121 = java.selectRuntime("1.21", "fabric");
        // Neither test runtime suits 1.21. The result is either null or some other runtime already
        // in the shared registry, such as one found by discovery.
        assertTrue(for121 == null || !for121.vendor().equals("jm-vendor"));

        VersionResolver resolver = Hero.services().resolve(VersionResolver.class);
        assertFalse(resolver.isCompatible("1.21", "17.0.2"));
        // The legacy string "1.8.0_292" must be read as major 8: incompatible with 1.17,
        // compatible with 1.16.5.
        assertFalse(resolver.isCompatible("1.17", "1.8.0_292"));
        assertTrue(resolver.isCompatible("1.16.5", "1.8.0_292"));
        assertTrue(resolver.isCompatible("1.21.1", "21.0.3"));
        // A Java version that cannot be parsed is treated as incompatible.
        assertFalse(resolver.isCompatible("1.20", "unknown"));
        // Setting the default to an unregistered id throws.
        assertThrows(IllegalArgumentException.class, () -> registry.setDefault("jm-missing"));
        assertEquals(2, registry.findByVendor("jm-vendor").size());
        assertEquals(List.of("jm-8"), registry.search("1.8.0").stream().map(JavaRuntime::id).toList());
    }

    @Test
    void olderMinecraftVersionsGetNoRuntimeAndNoException() {
        registry.register(new JavaRuntime("jm-old-17", "17.0.2", "jm-old-vendor", "/jm/old17", false, 1L));
        // 1.12 yields null rather than an exception, even though a 17 runtime is registered.
        assertNull(java.selectRuntime("1.12", "forge"));
        assertNotNull(java.selectRuntime("1.20.4", "forge"));
    }

    @Test
    void versionRules() {
        VersionResolver resolver = Hero.services().resolve(VersionResolver.class);
        // 1.20 and 1.20.4 give identical requirements, so a patch release follows its minor
        // version's rule; the same holds for supported loaders below.
        assertEquals(new VersionRequirement("1.20", "fabric", "17", "21", true), resolver.resolve("1.20", "fabric"));
        assertEquals(new VersionRequirement("1.20.4", "fabric", "17", "21", true), resolver.resolve("1.20.4", "fabric"));
        assertEquals(List.of("fabric", "forge", "quilt"), resolver.getSupportedLoaders("1.19"));
        assertEquals(List.of("fabric", "forge", "quilt"), resolver.getSupportedLoaders("1.19.2"));
        // A version with no known rule offers only "vanilla".
        assertEquals(List.of("vanilla"), resolver.getSupportedLoaders("0.9"));
        assertEquals("21", resolver.getRequiredJavaVersion("1.21.4"));
    }

    @Test
    void downloadRegistersRuntimeAndBadInputFails() {
        JavaDiagnosticsReport before = java.getDiagnostics();
        assertTrue(java.downloadRuntime("17"));
        JavaRuntime rt = registry.findByVendor("downloaded").stream()
                .filter(r -> r.path().equals(System.getProperty("java.io.tmpdir") + "/hero-java-17")).findFirst().orElseThrow();
        assertTrue(rt.id().startsWith("java-17-"));
        assertFalse(java.downloadRuntime(" "));
        // Calling the engine directly with an empty version fails with this message. Across the
        // blank request above and this call, diagnostics must show exactly one failed download.
        assertEquals(new JavaDownloadResult(false, null, null, "Invalid version or destination"),
                Hero.services().resolve(DownloadEngine.class).downloadRuntime("", "/tmp/x"));
        JavaDiagnosticsReport after = java.getDiagnostics();
        assertEquals(1, after.successfulDownloads() - before.successfulDownloads());
        assertEquals(1, after.failedDownloads() - before.failedDownloads());
    }

    @Test
    void verifyAndRepair() {
        assertTrue(java.verifyRuntime("jm-any"));
        assertTrue(java.repairRuntime("jm-any"));
        assertFalse(java.verifyRuntime(""));
        assertFalse(java.repairRuntime(" "));
    }

    @Test
    void jvmArguments() {
        List<String> args = java.getRecommendedArgs("1.20");
        // The first eight recommended arguments are the heap sizes, then the version and loader
        // properties, with the loader defaulting to vanilla when none is given, then the GC flags.
        assertEquals(List.of("-Xms1024M", "-Xmx2048M", "-Dminecraft.client.version=1.20", "-Dhero.loader=vanilla",
                "-XX:+UseG1GC", "-XX:MaxGCPauseMillis=50", "-XX:+UnlockExperimentalVMOptions", "-XX:+DisableExplicitGC"),
                args.subList(0, 8));
        JvmArgumentGenerator gen = Hero.services().resolve(JvmArgumentGenerator.class);
        assertTrue(gen.generateWithProfile("1.20", "fabric", 4096, null).contains("-XX:+UseG1GC"));
        // A named collector is emitted as -XX:+<name>, while null falls back to G1.
        assertTrue(gen.generateWithProfile("1.20", "fabric", 4096, "UseZGC").contains("-XX:+UseZGC"));
        int custom = gen.getCustomArgs().size();
        // A blank custom argument is ignored.
        gen.addCustomArg("  ");
        assertEquals(custom, gen.getCustomArgs().size());
    }

    @Test
    void launchConfigurationRejectsBadHeaps() {
        LaunchConfigurationManager cfg = Hero.services().resolve(LaunchConfigurationManager.class);
        cfg.setHeapSize("jm-cfg", 1024, 4096);
        assertEquals(new HeapConfig(1024, 4096), cfg.getHeapConfig("jm-cfg"));
        // A minimum above the maximum, or a zero minimum, is rejected and the previous config is
        // kept.
        cfg.setHeapSize("jm-cfg", 4096, 1024);
        cfg.setHeapSize("jm-cfg", 0, 1024);
        assertEquals(new HeapConfig(1024, 4096), cfg.getHeapConfig("jm-cfg"));
        cfg.addJvmArg("jm-cfg", "-Dx=1");
        cfg.addJvmArg("jm-cfg", "-Dy=2");
        // JVM arguments keep their insertion order.
        assertEquals(List.of("-Dx=1", "-Dy=2"), cfg.getJvmArgs("jm-cfg"));
    }

    @Test
    void checksumOfAFile() throws Exception {
        ChecksumVerifier sums = Hero.services().resolve(ChecksumVerifier.class);
        Path file = Files.createTempFile("jm-sum", ".bin");
        try {
            Files.writeString(file, "hero");
            String expected = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest("hero".getBytes(StandardCharsets.UTF_8)));
            assertEquals(expected, sums.computeSha256(file.toString()));
            // Verification ignores the case of the hex digest.
            assertTrue(sums.verifySha256(file.toString(), expected.toUpperCase()));
            assertFalse(sums.verifySha256(file.toString(), "00"));
        } finally {
            Files.delete(file);
        }
        // Once the file is deleted, computing returns the marker "FILE_NOT_FOUND" instead of
        // throwing.
        assertEquals("FILE_NOT_FOUND", sums.computeSha256(file.toString()));
        assertFalse(sums.verifySha256(null, "00"));
    }
}
