/*
 * Checks that HeroBootstrap.start binds each Hero accessor to the same instance the service
 * container resolves. It also runs HeroBootstrap's main in a child JVM and checks that it answers
 * commands from standard input, one output line per command, then exits with status 0 once input
 * ends.
 */
package com.mivetix.core;

import com.mivetix.api.service.ServiceContainer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HeroBootstrapTest {

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
    }

    @Test
    void startJoinsEveryHeroGetterToTheContainer() {
        ServiceContainer services = Hero.services();
        // The container must resolve its own type to itself.
        assertSame(services, services.resolve(ServiceContainer.class));
        assertSame(Hero.eventBus(), services.resolve(com.mivetix.api.event.EventBus.class));
        assertSame(Hero.moduleManager(), services.resolve(com.mivetix.api.module.ModuleManager.class));
        assertSame(Hero.lifecycleManager(), services.resolve(com.mivetix.api.lifecycle.LifecycleManager.class));
        assertSame(Hero.scheduler(), services.resolve(com.mivetix.api.scheduler.Scheduler.class));
        assertSame(Hero.configManager(), services.resolve(com.mivetix.api.config.ConfigManager.class));
        assertSame(Hero.versionContainer(), services.resolve(com.mivetix.api.version.VersionContainer.class));
        // For the CLI manager the test only requires that some instance is registered.
        assertNotNull(services.resolve(com.mivetix.core.clitools.CLIManager.class));
    }

    @Test
    void mainRunsTypedCommandsThenStopsSoTheJvmExits() throws IOException, InterruptedException {
        // Launches the same java executable with this JVM's classpath, falling back to java on the
        // PATH when the command is unavailable.
        String java = ProcessHandle.current().info().command().orElse("java");
        // Standard error is discarded so only command replies reach stdout, and output line i
        // answers input line i.
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
            HeroBootstrap.class.getName()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Closing the stream at the end of the try block signals end of input, which must make
        // main stop.
        try (OutputStream in = process.getOutputStream()) {
            in.write("login alice secret\nwhoami\nfrob\nlogs core x\n".getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), "the JVM did not exit after the input ended");
        String[] out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split("\n");
        assertEquals(0, process.exitValue());
        assertTrue(out[0].startsWith("Logged in as "), out[0]);
        assertEquals("User: alice (user)", out[1]);
        assertEquals("Error: Unknown command: frob", out[2]);
        assertTrue(out[3].startsWith("Error: "), out[3]);
    }
}
