/*
 * Checks the plugin runtime resolved from the booted service registry in two ways. First, two
 * plugin class loaders built from generated jars that open the same package must resolve a class
 * through whichever loader defined it, without looping. Second, the sandbox controller must defer
 * to its isolation policy. The BeforeAll hook boots the services once so that Hero.services() can
 * resolve PluginRuntime. Ids carry the t4 prefix, and loader counts are compared with a baseline,
 * because the runtime is shared with other tests.
 */
package com.mivetix.core.plugin.runtime;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import static org.junit.jupiter.api.Assertions.*;

class PluginRuntimeTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    /** Loaded from a plugin jar below; its loader's parent is the boot loader, so the test class path cannot supply it. */
    public static final class Shared {}

    /**
     * Copies each given class's compiled bytes, read as a resource from that class's own loader,
     * into a new jar under its binary-name path, so a nested class a.B$C becomes a/B$C.class. With
     * no classes the result is an empty jar.
     */
    private static Path jar(Path file, Class<?>... classes) throws Exception {
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(file))) {
            for (Class<?> c : classes) {
                String entry = c.getName().replace('.', '/') + ".class";
                jar.putNextEntry(new JarEntry(entry));
                try (InputStream in = c.getClassLoader().getResourceAsStream(entry)) { in.transferTo(jar); }
            }
        }
        return file;
    }

    @Test
    void loadersShareOpenedPackagesWithoutLooping(@TempDir Path dir) throws Exception {
        PluginRuntime rt = Hero.services().resolve(PluginRuntime.class);
        // Other tests may already have registered loaders, so the count is checked relative to
        // this baseline.
        int before = rt.loadedCount();
        // Only jar a holds Shared, and b gets an empty jar, so b can reach Shared only through the
        // package that both loaders open.
        PluginClassLoader a = rt.createLoader("t4a", jar(dir.resolve("a.jar"), Shared.class), null);
        PluginClassLoader b = rt.createLoader("t4b", jar(dir.resolve("b.jar")), null);
        String pkg = Shared.class.getPackageName();
        a.openPackage(pkg);
        b.openPackage(pkg);
        assertEquals(before + 2, rt.loadedCount());

        // Loading through b must return the class defined by a, and a must hand back the same
        // Class object. It differs from the test's own Shared because a separate loader defined
        // it.
        Class<?> viaB = b.loadClass(Shared.class.getName());
        assertSame(a, viaB.getClassLoader());
        assertSame(viaB, a.loadClass(Shared.class.getName()));
        assertNotSame(Shared.class, viaB);
        // A name in the opened package that neither jar holds must end in ClassNotFoundException
        // rather than bounce between the two loaders.
        assertThrows(ClassNotFoundException.class, () -> b.loadClass(pkg + ".T4Nowhere"));

        assertSame(a, rt.getLoader("t4a"));
        // Unloading both ids removes them from lookup and brings the count back to the baseline.
        rt.unload("t4a");
        rt.unload("t4b");
        assertNull(rt.getLoader("t4a"));
        assertEquals(before, rt.loadedCount());
    }

    @Test
    void sandboxAsksTheIsolationPolicy() {
        SandboxController sb = Hero.services().resolve(PluginRuntime.class).sandbox();
        // A plugin id never passed to enableSandbox passes validation even for java.lang.System.
        assertTrue(sb.validateAction("t4free", "java.lang.System"));
        sb.enableSandbox("t4boxed");
        assertTrue(sb.isSandboxed("t4boxed"));
        assertFalse(sb.validateAction("t4boxed", "java.lang.System"));
        // Blocking a package through the policy affects later validation of sandboxed plugins,
        // while java.util stays allowed.
        sb.isolationPolicy().blockPackage("t4.blocked");
        assertFalse(sb.validateAction("t4boxed", "t4.blocked.Thing"));
        assertTrue(sb.validateAction("t4boxed", "java.util.List"));
        // The public plugin API package is accessible, while core classes such as Hero are not.
        assertTrue(sb.isolationPolicy().isApiAccessible("com.mivetix.api.plugin.Plugin"));
        assertFalse(sb.isolationPolicy().isApiAccessible("com.mivetix.core.Hero"));
        assertTrue(sb.createPermissions("t4boxed").implies(new java.net.SocketPermission("localhost", "connect")));
        sb.disableSandbox("t4boxed");
        assertTrue(sb.validateAction("t4boxed", "java.lang.System"));
    }
}
