/*
 * Exercises the developer toolkit's services after booting the core once: the SDK module registry,
 * per-module validation rules, the sampling profiler, markdown documentation, debug session states
 * and the sandbox. Each test reaches its service through the toolkit held by the container, so all
 * of them act on the instances the running core holds. Checks on shared registries use containment
 * or test-local names such as the dev- prefix rather than exact contents.
 */
package com.mivetix.core.developer;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.time.Instant;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class DevToolkitTest {

    /**
     * Runs once for the class and must come before any lookup, since Hero.services() only resolves
     * the toolkit after the core has started.
     */
    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static DevToolkit toolkit() { return Hero.services().resolve(DevToolkit.class); }

    @Test
    void startRegistersTheCoreSdkModules() {
        SdkManager sdk = toolkit().sdkManager();
        // The three built-in modules must exist after start; containsAll still passes if other
        // modules are registered too.
        assertTrue(sdk.getAllModules().keySet().containsAll(List.of("core", "ui", "performance")));
        sdk.registerModule("dev-net", "2.0.0", "net");
        assertEquals("2.0.0", sdk.getModule("dev-net").orElseThrow().version());
        // Unregistering reports whether the name was present: true the first time, false once it
        // is gone, and the lookup is then empty.
        assertTrue(sdk.unregisterModule("dev-net"));
        assertFalse(sdk.unregisterModule("dev-net"));
        assertTrue(sdk.getModule("dev-net").isEmpty());
    }

    @Test
    void validationRulesAllMustPass() {
        ValidationService validation = toolkit().validationService();
        // Rules accumulate under one module key, so both rules here apply to dev-mod.
        validation.registerRule("dev-mod", new ValidationService.ValidationRule("hasName", "needs a name", ctx -> ctx.containsKey("name")));
        validation.registerRule("dev-mod", new ValidationService.ValidationRule("hasId", "needs an id", ctx -> ctx.containsKey("id")));
        // validateAll needs every rule to pass: with only name present, hasId fails and the whole
        // check is false.
        assertTrue(validation.validateAll("dev-mod", Map.of("name", "x", "id", 1)));
        assertFalse(validation.validateAll("dev-mod", Map.of("name", "x")));
        // validate returns one result per rule in registration order, passing ones included, with
        // the rule's name, message and outcome.
        assertEquals(List.of(new ValidationService.ValidationResult("hasName", "needs a name", true),
            new ValidationService.ValidationResult("hasId", "needs an id", false)), validation.validate("dev-mod", Map.of("name", "x")));
        // A key with no rules gives an empty list, and validateAll on it is true because no rule
        // fails.
        assertEquals(List.of(), validation.validate("dev-empty", Map.of()));
        assertTrue(validation.validateAll("dev-empty", Map.of()));
        validation.clearRules("dev-mod");
        assertEquals(List.of(), validation.getRules("dev-mod"));
    }

    @Test
    void profilerAggregatesSamplesOnlyWhileRunning() {
        ProfilerService profiler = toolkit().profilerService();
        profiler.startProfiling();
        // Samples are in nanoseconds: 2,000,000 and 4,000,000 ns give a 6.0 ms total over 2
        // samples, so a 3.0 ms average.
        profiler.recordSample("dev-render", 2_000_000);
        profiler.recordSample("dev-render", 4_000_000);
        profiler.stopProfiling();
        // Recorded after stopProfiling, so this 100 ms sample is ignored and dev-tick never
        // receives a sample.
        profiler.recordSample("dev-render", 100_000_000);
        profiler.recordSample("dev-tick", 1_000_000);
        assertEquals(new ProfilerService.ProfileResult("dev-render", 2, 6.0, 3.0), profiler.getResult("dev-render"));
        // An operation with no accepted samples still yields a zeroed result rather than null.
        assertEquals(new ProfilerService.ProfileResult("dev-tick", 0, 0.0, 0.0), profiler.getResult("dev-tick"));
        assertTrue(profiler.getAllResults().containsKey("dev-render"));
    }

    @Test
    void docsRenderAsMarkdown() {
        DocGenerator docs = toolkit().docGenerator();
        docs.registerApi("DevHero", "Main API", List.of(
            new DocGenerator.ApiMethod("services()", "The container", "ServiceContainer", List.of()),
            new DocGenerator.ApiMethod("resolve(type)", "Finds a service", "T", List.of(new DocGenerator.ApiParam("type", "Class<T>", "wanted type")))));
        // Methods render in registration order; a method with no parameters gets no Parameters
        // section, and each parameter line shows name, type in parentheses and description before
        // the return type.
        assertEquals("# DevHero\n\nMain API\n\n## Methods\n\n"
            + "### `services()`\n\nThe container\n\n**Returns:** `ServiceContainer`\n\n"
            + "### `resolve(type)`\n\nFinds a service\n\n**Parameters:**\n\n- `type` (Class<T>): wanted type\n\n**Returns:** `T`\n\n",
            docs.generateMarkdown("DevHero"));
        // An unknown API name returns this message text instead of throwing.
        assertEquals("Documentation not found: dev-x", docs.generateMarkdown("dev-x"));
    }

    @Test
    void debugSessionsMoveThroughTheirStates() {
        // New sessions start INACTIVE; start, pause, resume and stop move them through RUNNING,
        // PAUSED and STOPPED.
        DebugSession session = toolkit().createDebugSession("client");
        assertEquals(DebugSession.DebugState.INACTIVE, session.state());
        session.start();
        assertEquals(DebugSession.DebugState.RUNNING, session.state());
        session.pause();
        assertEquals(DebugSession.DebugState.PAUSED, session.state());
        session.resume();
        session.addBreakpoint(new DebugSession.Breakpoint("A.java", 10, "", true));
        session.addBreakpoint(new DebugSession.Breakpoint("A.java", 20, "", true));
        session.removeBreakpoint("A.java", 10);
        assertEquals(List.of(20), session.getBreakpoints().stream().map(DebugSession.Breakpoint::line).toList());
        session.log(new DebugSession.DebugLogEntry(Instant.now(), DebugSession.DebugLevel.INFO, "t", "m"));
        assertEquals(1, session.getLogEntries().size());
        session.stop();
        assertEquals(DebugSession.DebugState.STOPPED, session.state());
        // Each createDebugSession call yields a new id, even for the same client name.
        assertNotEquals(session.sessionId(), toolkit().createDebugSession("client").sessionId());
    }

    @Test
    void sandboxRunsActionsOnlyWhileActiveAndReportsFailures() {
        SandboxEnvironment sandbox = Hero.services().resolve(SandboxEnvironment.class);
        // Forces a known inactive state before the first check, since the sandbox comes from the
        // shared container.
        sandbox.deactivate();
        // A one-element array lets the lambdas count runs, because captured locals must be
        // effectively final.
        int[] runs = {0};
        // While inactive the action is not run: the result is a failure and the counter stays 0.
        assertEquals(new SandboxEnvironment.SandboxResult(false, "Sandbox not active", null), sandbox.executeInSandbox("a", () -> runs[0]++));
        assertEquals(0, runs[0]);
        sandbox.activate();
        assertEquals(new SandboxEnvironment.SandboxResult(true, "Action completed", null), sandbox.executeInSandbox("a", () -> runs[0]++));
        assertEquals(1, runs[0]);
        IllegalStateException boom = new IllegalStateException("boom");
        // A thrown exception is caught and returned as a failed result carrying its message and
        // the same exception object.
        assertEquals(new SandboxEnvironment.SandboxResult(false, "boom", boom), sandbox.executeInSandbox("b", () -> { throw boom; }));
        sandbox.grantPermission("dev-fs");
        assertTrue(sandbox.hasPermission("dev-fs"));
        sandbox.revokePermission("dev-fs");
        assertFalse(sandbox.hasPermission("dev-fs"));
        sandbox.deactivate();
    }
}
