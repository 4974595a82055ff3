/*
 * Checks how the runtime selector, resolved from the shared registry after one bootstrap, picks a
 * runtime for each architecture, judges whether a path is compatible, and lists supported runtimes
 * with a recommended Java version, all against one fixed runtime table.
 */
package com.mivetix.core.arm;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RuntimeSelectorTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static RuntimeSelector selector() { return Hero.services().resolve(RuntimeSelector.class); }

    @Test
    void selectsTheNewestRuntimeForAnArchitecture() {
        RuntimeSelector s = selector();
        assertEquals(new RuntimeSelector.RuntimeMatch("/jdk/aarch64/jdk-21", "21", true, "aarch64"), s.selectRuntime("aarch64"));
        assertEquals(new RuntimeSelector.RuntimeMatch("/jdk/x86/jdk-17", "17", true, "x86"), s.selectRuntime("x86"));
        // An architecture with no runtime gets an empty path, version "0.0" and false, and a null
        // architecture is reported as "unknown".
        assertEquals(new RuntimeSelector.RuntimeMatch("", "0.0", false, "amd64"), s.selectRuntime("amd64"));
        assertEquals(new RuntimeSelector.RuntimeMatch("", "0.0", false, "unknown"), s.selectRuntime(null));
    }

    @Test
    void compatibilityNeedsTheArchitectureDirectory() {
        RuntimeSelector s = selector();
        assertTrue(s.isRuntimeCompatible("/jdk/arm/jdk-17", "arm"));
        // A runtime under another architecture's directory is rejected, and so is a null path.
        assertFalse(s.isRuntimeCompatible("/jdk/aarch64/jdk-17", "arm"));
        assertFalse(s.isRuntimeCompatible(null, "arm"));
    }

    @Test
    void listsRuntimesAndRecommendsJava() {
        RuntimeSelector s = selector();
        // Runtimes are listed newest first, and selectRuntime returned the first of them; an
        // unknown or null architecture still gets "21" recommended.
        assertEquals(List.of("/jdk/x86/jdk-17", "/jdk/x86/jdk-11", "/jdk/x86/jdk-8"), s.getSupportedRuntimes("x86"));
        assertEquals(List.of(), s.getSupportedRuntimes("sparc"));
        assertEquals("17", s.getRecommendedJava("x86"));
        assertEquals("21", s.getRecommendedJava("sparc"));
        assertEquals("21", s.getRecommendedJava(null));
    }
}
