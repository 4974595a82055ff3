/*
 * Tests how the workspace manager maps relative paths onto the active profile's directory under
 * the workspace root, and the default-value lookup of profile properties. The first test creates a
 * real directory on disk, so its cleanup sits in a finally block.
 */
package com.mivetix.core.workspace;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WorkspaceManagerTest {

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
    }

    @Test
    void activeProfileDecidesWherePathsResolve() throws Exception {
        WorkspaceManager m = Hero.services().resolve(WorkspaceManager.class);
        Path root = m.workspaceRoot();
        assertTrue(Files.isDirectory(root));
        WorkspaceProfile dev = m.createProfile("wsp-test-dev", "Dev");
        try {
            assertTrue(Files.isDirectory(root.resolve("wsp-test-dev")));
            assertTrue(m.listProfiles().contains(dev));
            m.activateProfile("wsp-test-dev");
            assertSame(dev, m.activeProfile());
            // Activating an unknown id is ignored and leaves the current profile active.
            m.activateProfile("wsp-test-none");
            assertSame(dev, m.activeProfile());
            assertEquals(root.resolve("wsp-test-dev").resolve("mods"), m.resolve("mods"));

            // Deleting drops the profile and clears the active one, so resolve falls back to the
            // bare root, yet the profile's directory stays on disk, which is why the finally block
            // removes it.
            m.deleteProfile("wsp-test-dev");
            assertNull(m.activeProfile());
            assertFalse(m.getProfile("wsp-test-dev").isPresent());
            assertEquals(root.resolve("mods"), m.resolve("mods"));
            assertTrue(Files.isDirectory(root.resolve("wsp-test-dev")));
        } finally {
            Files.deleteIfExists(root.resolve("wsp-test-dev"));
        }
    }

    @Test
    void propertiesFallBackWhileUnset() {
        WorkspaceProfile p = new WorkspaceProfile("wsp-props", "Props", Path.of("wsp-props"));
        // The two-argument form returns the default while the key is unset, and the one-argument
        // form returns null.
        assertEquals("def", p.getProperty("x", "def"));
        assertNull(p.getProperty("x"));
        p.setProperty("x", "1");
        assertEquals("1", p.getProperty("x", "def"));
    }
}
