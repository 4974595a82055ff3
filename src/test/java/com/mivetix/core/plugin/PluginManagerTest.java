/*
 * Tests plugin management: registering, enabling and disabling plugins in process, and loading
 * plugin jars from a directory through a service entry. It also starts the bootstrap in a separate
 * JVM and tests the manifest parser, dependency resolver and sandbox. The jar tests compile a
 * small plugin at run time with the system Java compiler against the classpath entry that holds
 * AbstractPlugin. They then package the class and its service entry into a jar. The manager is
 * shared, so counts are compared before and after, and ids use a t4 prefix.
 */
package com.mivetix.core.plugin;

import com.mivetix.api.module.ModuleState;
import com.mivetix.api.plugin.Plugin;
import com.mivetix.api.plugin.PluginManager;
import com.mivetix.api.plugin.PluginMetadata;
import com.mivetix.common.util.Version;
import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.tools.ToolProvider;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import static org.junit.jupiter.api.Assertions.*;

class PluginManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    /**
     * The cast exposes the count and directory-loading methods that only the implementation has.
     */
    private static PluginManagerImpl manager() { return (PluginManagerImpl) Hero.services().resolve(PluginManager.class); }

    /** A plugin whose onEnable fails when its id says so. */
    static final class SimplePlugin extends AbstractPlugin {
        /**
         * The constructor assigns the inherited metadata field, leaving the last argument null.
         */
        SimplePlugin(String id) { metadata = new PluginMetadata(id, "Simple " + id, Version.parse("1.0.0"), null); }

        /**
         * Ids ending in "broken" throw on enable, to check how the manager handles a failing
         * plugin.
         */
        @Override public void onEnable() { if (id().endsWith("broken")) throw new IllegalStateException("boom"); }
    }

    @Test
    void registersEnablesAndDisablesPlugins() {
        PluginManagerImpl m = manager();
        m.register(new SimplePlugin("t4p"));
        m.register(new SimplePlugin("t4broken"));
        int enabled = m.enabledCount();
        m.enable("t4p");
        assertEquals(enabled + 1, m.enabledCount());
        // Enabling the broken plugin must not leave it among the loaded plugins, while the working
        // one stays.
        m.enable("t4broken");
        assertFalse(m.getLoaded().stream().anyMatch(p -> p.id().equals("t4broken")), "errored plugin still counted loaded");
        assertTrue(m.getLoaded().stream().anyMatch(p -> p.id().equals("t4p")));
        m.disable("t4p");
        assertEquals(enabled, m.enabledCount());
        // A duplicate id throws with the id in the message; the first registration stays until
        // unregister removes it.
        assertEquals("Plugin already registered: t4p",
            assertThrows(IllegalArgumentException.class, () -> m.register(new SimplePlugin("t4p"))).getMessage());
        m.unregister("t4p");
        assertTrue(m.get("t4p").isEmpty());
    }

    /** Compiles {@code body} as class {@code t4jar.JarPlugin} with the given id into {@code dir/plugins/<id>.jar}, listed as a Plugin service. */
    private static Path pluginJar(Path dir, String id, String body) throws Exception {
        // The source file sits under a folder named after its package.
        Path src = dir.resolve("src/t4jar/JarPlugin.java");
        Files.createDirectories(src.getParent());
        Files.writeString(src, """
            package t4jar;
            public class JarPlugin extends com.mivetix.core.plugin.AbstractPlugin {
                public JarPlugin() { metadata = new com.mivetix.api.plugin.PluginMetadata("%s", "Jar Plugin",
                    com.mivetix.common.util.Version.parse("2.0.0"), null); }
            %s}
            """.formatted(id, body));
        Path out = Files.createDirectories(dir.resolve("out"));
        // Compiles against the code-source location of AbstractPlugin, so the generated class can
        // extend it and use PluginMetadata and Version; a return code of 0 means success.
        String cp = Path.of(AbstractPlugin.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", cp, "-d", out.toString(), src.toString()));
        Path plugins = Files.createDirectories(dir.resolve("plugins"));
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(plugins.resolve(id + ".jar")))) {
            jar.putNextEntry(new JarEntry("t4jar/JarPlugin.class"));
            Files.copy(out.resolve("t4jar/JarPlugin.class"), (OutputStream) jar);
            // The service file named after the Plugin interface lists the class, so a
            // ServiceLoader can find it inside the jar.
            jar.putNextEntry(new JarEntry("META-INF/services/" + Plugin.class.getName()));
            jar.write("t4jar.JarPlugin\n".getBytes());
        }
        return plugins;
    }

    @Test
    void loadsPluginJarsFromADirectory(@TempDir Path dir) throws Exception {
        Path plugins = pluginJar(dir, "t4jarplugin", """
                public static int enabled;
                @Override public void onEnable() { enabled++; }
            """);
        // A non-jar file in the directory must be ignored, so only one plugin is added.
        Files.writeString(plugins.resolve("notes.txt"), "not a jar");

        PluginManagerImpl m = manager();
        int before = m.loadedCount();
        m.loadFromDirectory(plugins);
        assertEquals(before + 1, m.loadedCount());
        Plugin p = m.get("t4jarplugin").orElseThrow();
        assertEquals("2.0.0", p.version());
        // The plugin class is expected to come from the dedicated plugin class loader, not the
        // test's loader.
        assertInstanceOf(com.mivetix.core.plugin.runtime.PluginClassLoader.class, p.getClass().getClassLoader());
        m.enable("t4jarplugin");
        // The static counter is read by reflection because the class does not exist when the test
        // itself is compiled.
        assertEquals(1, p.getClass().getField("enabled").getInt(null));
        // A missing directory loads nothing and raises no error.
        m.loadFromDirectory(dir.resolve("missing"));
        assertEquals(before + 1, m.loadedCount());
    }

    @Test
    void theStartEnablesThePluginsItLoadsAndItsStopDisablesThem(@TempDir Path dir) throws Exception {
        Path plugins = pluginJar(dir, "hello", """
                @Override public void onEnable() { System.out.println("hello enabled"); }
                @Override public void onDisable() { System.out.println("hello disabled"); }
            """);
        // A jar made of three junk bytes sits beside the real one; the child must still load the
        // valid plugin and exit with 0.
        Files.write(plugins.resolve("junk.jar"), new byte[] {1, 2, 3});
        String java = ProcessHandle.current().info().command().orElse("java");
        // Runs the bootstrap main in a new JVM with the test classpath and the temp directory as
        // its working directory, discarding stderr so that only plugin output is compared.
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), HeroBootstrap.class.getName())
            .directory(dir.toFile()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // The child gets no input. The test expects it to finish within 60 seconds, printing
        // exactly the enable line and then the disable line.
        process.getOutputStream().close();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertEquals(List.of("hello enabled", "hello disabled"),
            new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).lines().toList());
        assertEquals(0, process.exitValue());
    }

    @Test
    void parsesAndValidatesManifests() {
        ManifestParser parser = Hero.services().resolve(ManifestParser.class);
        // id, name and version make a manifest valid, but it still warns about the missing author
        // and min-hero-version. Without id and version it is invalid with one error each, and a
        // blank manifest reports only that it is empty.
        ManifestValidation ok = parser.validate("id: foo\nname: Foo\nversion: 1.0");
        assertTrue(ok.valid());
        assertEquals(List.of("No author specified", "No min-hero-version specified"), ok.warnings());
        ManifestValidation bad = parser.validate("name: Foo");
        assertFalse(bad.valid());
        assertEquals(List.of("Plugin id is required", "Plugin version is required"), bad.errors());
        assertEquals(List.of("Manifest is empty"), parser.validate(" ").errors());

        // Repeated dependency keys collect into a list in order, and unrecognised keys such as
        // homepage end up in the metadata map.
        String raw = "id: bar\nauthor: ann\nmin-hero-version: 1.2\ndependency: core\ndependency: gui\nhomepage: x.io";
        assertEquals(List.of("core", "gui"), parser.getPluginDependencies(raw));
        assertEquals("ann", parser.getPluginAuthor(raw));
        assertEquals("1.2", parser.getMinHeroVersion(raw));
        assertEquals(Map.of("homepage", "x.io"), parser.parse(raw).metadata());
        // parse, unlike validate, throws on empty content.
        assertEquals("Manifest content must not be empty",
            assertThrows(IllegalArgumentException.class, () -> parser.parse("")).getMessage());
    }

    @Test
    void resolvesDependencies() {
        PluginDependencyResolver r = Hero.services().resolve(PluginDependencyResolver.class);
        // Dependencies need not be registered. The chain lists them in declared order followed by
        // the plugin itself, and the unregistered one shows as unsatisfied.
        r.registerPlugin("t4a", List.of("t4b", "t4missing"));
        r.registerPlugin("t4b", List.of());
        assertEquals(List.of("t4b", "t4missing", "t4a"), r.getDependencyChain("t4a"));
        assertEquals(List.of("t4missing"), r.getUnsatisfiedDependencies("t4a"));
        assertEquals(List.of("t4a"), r.getDependents("t4b"));
        assertFalse(r.hasCircularDependency("t4a"));
        // Two plugins that depend on each other form a cycle, which the resolver is expected to
        // detect.
        r.registerPlugin("t4x", List.of("t4y"));
        r.registerPlugin("t4y", List.of("t4x"));
        assertTrue(r.hasCircularDependency("t4x"));
        // The resolution maps each plugin id to its direct dependency list.
        assertEquals(List.of("t4b", "t4missing"), r.resolveDependencies("t4a").dependencies().get("t4a"));
    }

    @Test
    void sandboxEnforcesLimits() {
        PluginSandbox s = Hero.services().resolve(PluginSandbox.class);
        // A sandbox id can be created only once.
        assertTrue(s.createSandbox("t4sb", Map.of("memoryMb", 256)));
        assertFalse(s.createSandbox("t4sb", Map.of()));
        // A value equal to the limit passes. One above it fails and records a violation message,
        // and a resource with no limit passes.
        assertTrue(s.enforceLimits("t4sb", "memoryMb", 256));
        assertFalse(s.enforceLimits("t4sb", "memoryMb", 512));
        assertTrue(s.enforceLimits("t4sb", "threads", 1000));
        assertEquals(List.of("Resource memoryMb exceeded limit: 512 > 256"), s.getViolations("t4sb"));
        s.resetViolations("t4sb");
        assertEquals(List.of(), s.getViolations("t4sb"));
        // Enforcing limits on an unknown sandbox returns false.
        assertFalse(s.enforceLimits("t4nosandbox", "memoryMb", 1));
    }
}
