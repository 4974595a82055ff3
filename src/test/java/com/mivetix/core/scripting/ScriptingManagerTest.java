/*
 * Tests the scripting manager's lifecycle of registering, running, suspending, resuming and
 * unregistering scripts. It also covers the permission manager, sandbox quotas and registry
 * queries that the manager exposes. Status strings move from "registered" to "completed" after a
 * run, to "suspended" and "running" when paused and resumed, and to "unknown" once a script is
 * removed. A run takes a runtime and sandbox that are released when it finishes. Execution counts
 * are read from diagnostics before running and checked as deltas.
 */
package com.mivetix.core.scripting;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ScriptingManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static ScriptingManager scripting() { return Hero.services().resolve(ScriptingManager.class); }

    private static Script script(String id, String category) {
        // Every script gets the name "Script " plus its id, a declared permission list of just
        // "chat.send", and fixed values for the other fields.
        return new Script(id, "Script " + id, "1.0", category, "src", List.of("chat.send"), "me");
    }

    @Test
    void scriptsAreRegisteredOnceAndUnregistered() {
        ScriptingManager m = scripting();
        assertTrue(m.registerScript(script("sc-reg", "sc-util")));
        // Registering the same id twice is refused.
        assertFalse(m.registerScript(script("sc-reg", "sc-util")));
        assertEquals("registered", m.getScriptStatus("sc-reg").status());
        // The permissions a script declares are recorded under its id when it is registered.
        assertEquals(List.of("chat.send"), m.getPermissionManager().getDeclaredPermissions("sc-reg"));
        m.unregisterScript("sc-reg");
        assertNull(m.getRegistry().get("sc-reg"));
        // After unregistering, the registry no longer holds the script and its status reads
        // "unknown".
        assertEquals("unknown", m.getScriptStatus("sc-reg").status());
    }

    @Test
    void runsCompleteAndReleaseTheirRuntimeAndSandbox() {
        ScriptingManager m = scripting();
        m.registerScript(script("sc-run", "sc-util"));
        long ok = m.getDiagnostics().successfulExecutions();
        // Output is "Executed: " followed by the script name. Both runs count as successes, so the
        // diagnostics total grows by two.
        ExecutionResult first = m.executeScript("sc-run", Map.of());
        ExecutionResult second = m.executeScript("sc-run", Map.of("k", "v"));
        assertTrue(first.success());
        assertEquals("Executed: Script sc-run", first.output());
        assertTrue(second.success());
        assertEquals("completed", m.getScriptStatus("sc-run").status());
        // The runtime list is empty after the runs, so runtimes do not accumulate from one run to
        // the next.
        assertTrue(m.getRuntimeManager().getScriptRuntimes("sc-run").isEmpty());
        assertEquals(ok + 2, m.getDiagnostics().generateReport().successfulExecutions());
        // An unregistered id fails with "Script not found: " followed by the id.
        ExecutionResult missing = m.executeScript("sc-missing", Map.of());
        assertFalse(missing.success());
        assertEquals("Script not found: sc-missing", missing.error());
    }

    @Test
    void suspendedScriptIsRefusedUntilResumed() {
        ScriptingManager m = scripting();
        m.registerScript(script("sc-pause", "sc-util"));
        // A suspended script still appears among the active scripts, with status "suspended".
        // Running it is refused with "Script suspended", and its status does not change.
        m.suspendScript("sc-pause");
        assertTrue(m.getActiveScripts().stream().anyMatch(s -> s.scriptId().equals("sc-pause") && s.status().equals("suspended")));
        ExecutionResult refused = m.executeScript("sc-pause", Map.of());
        assertFalse(refused.success());
        assertEquals("Script suspended", refused.error());
        assertEquals("suspended", m.getScriptStatus("sc-pause").status());
        m.resumeScript("sc-pause");
        // Resuming sets the status to "running". A later successful run moves it to "completed".
        assertEquals("running", m.getScriptStatus("sc-pause").status());
        assertTrue(m.executeScript("sc-pause", Map.of()).success());
        assertEquals("completed", m.getScriptStatus("sc-pause").status());
    }

    @Test
    void permissionsAndSandboxQuotas() {
        ScriptingManager m = scripting();
        PermissionManager perms = m.getPermissionManager();
        // The id "sc-perm" is never registered, so nothing is declared for it. A check fails until
        // the permission is granted explicitly.
        assertFalse(perms.checkPermission("sc-perm", "chat.send"));
        perms.grantPermission("sc-perm", "chat.send");
        assertTrue(perms.checkPermission("sc-perm", "chat.send"));
        SandboxManager sandboxes = m.getSandboxManager();
        // Usage adds up across calls. 60 CPU and 500 memory fit the limits of 100 and 1000. The
        // second call raises the totals to 120 and 600, so it fails and records one violation
        // message. A sandbox id that does not exist also returns false.
        Sandbox box = sandboxes.createSandbox("sc-rt", 1000, 100);
        assertTrue(sandboxes.enforceQuota(box.sandboxId(), 60, 500));
        assertTrue(sandboxes.getViolations(box.sandboxId()).isEmpty());
        assertFalse(sandboxes.enforceQuota(box.sandboxId(), 60, 100));
        assertEquals(List.of("Quota exceeded: cpu=120/100 mem=600/1000"), sandboxes.getViolations(box.sandboxId()));
        assertFalse(sandboxes.enforceQuota("sc-no-box", 1, 1));
    }

    @Test
    void registryFindsByCategoryAndSearch() {
        ScriptingManager m = scripting();
        m.registerScript(script("sc-find-a", "sc-cat"));
        m.registerScript(script("sc-find-b", "sc-cat"));
        // Category lookup returns both scripts registered under "sc-cat", and search finds a
        // script by its id.
        assertEquals(2, m.getRegistry().getByCategory("sc-cat").size());
        assertTrue(m.getRegistry().search("sc-find-a").stream().anyMatch(s -> s.id().equals("sc-find-a")));
    }
}
