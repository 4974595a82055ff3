/*
 * Coordinates the lifecycle of scripts. Registration stores a script and its declared permissions
 * and marks it "registered". executeScript looks the script up, refuses suspended ones, then
 * builds a runtime and a sandbox, applies a quota and records the outcome in diagnostics. Status
 * is a plain string per script id in a concurrent map that executeScript, suspendScript,
 * resumeScript and unregisterScript all overwrite, so the last write wins. A runtime stays in
 * activeRuntimes only for the span of one executeScript call, and its finally block destroys the
 * sandbox and the runtime whether the call returned or threw.
 */
package com.mivetix.core.scripting;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ScriptingManager {

	private static final Logger log = LoggerFactory.getLogger(ScriptingManager.class);

	private final ScriptRegistry registry;
	private final RuntimeManager runtimeManager;
	private final PermissionManager permissionManager;
	private final SandboxManager sandboxManager;
	private final ScriptingDiagnostics diagnostics;

	/**
	 * Status strings keyed by script id. The values written here are registered, running,
	 * suspended, completed and failed, and getScriptStatus reads a missing key as "unknown".
	 */
	private final ConcurrentMap<String, String> scriptStatuses = new ConcurrentHashMap<>();
	/**
	 * Keyed by runtime id rather than script id, so overlapping executions of one script each get
	 * their own entry.
	 */
	private final ConcurrentMap<String, ScriptRuntime> activeRuntimes = new ConcurrentHashMap<>();

	public ScriptingManager() {
		this.registry = new ScriptRegistry();
		this.runtimeManager = new RuntimeManager();
		this.permissionManager = new PermissionManager();
		this.sandboxManager = new SandboxManager();
		this.diagnostics = new ScriptingDiagnostics();
	}

	/**
	 * Returns false with no changes when the id is already registered, so a duplicate keeps the
	 * first script, its permissions and its status.
	 */
	public boolean registerScript(Script script) {
		if (registry.get(script.id()) != null) {
			return false;
		}
		registry.register(script);
		permissionManager.declarePermissions(script.id(), script.declaredPermissions());
		scriptStatuses.put(script.id(), "registered");
		log.info("Registered script: " + script.id(), new Object[0]);
		return true;
	}

	public ExecutionResult executeScript(String scriptId, Map<String, Object> context) {
		long start = System.currentTimeMillis();
		ScriptRuntime runtime = null;
		Sandbox sandbox = null;
		try {
			Script script = registry.get(scriptId);
			if (script == null) {
				diagnostics.recordScriptExecution(false);
				diagnostics.recordError("ScriptingManager", "Script not found: " + scriptId);
				return new ExecutionResult(false, scriptId, null, System.currentTimeMillis() - start, "Script not found: " + scriptId);
			}
			// A suspended script returns before any runtime exists, so the finally block has
			// nothing to release; this path records no diagnostics.
			if ("suspended".equals(scriptStatuses.get(scriptId))) {
				return new ExecutionResult(false, scriptId, null, System.currentTimeMillis() - start, "Script suspended");
			}
			runtime = runtimeManager.createRuntime(scriptId);
			activeRuntimes.put(runtime.runtimeId(), runtime);
			scriptStatuses.put(scriptId, "running");
			// The first sandbox limit is 100 * 1024 * 1024 = 104,857,600 and the second is 60,000;
			// enforceQuota then receives 10 and 1024.
			sandbox = sandboxManager.createSandbox(runtime.runtimeId(), 100 * 1024 * 1024L, 60_000L);
			sandboxManager.enforceQuota(sandbox.sandboxId(), 10L, 1024L);
			diagnostics.recordApiCall();
			long dur;
			diagnostics.recordScriptExecution(true);
			scriptStatuses.put(scriptId, "completed");
			dur = System.currentTimeMillis() - start;
			return new ExecutionResult(true, scriptId, "Executed: " + script.name(), dur, null);
		} catch (Exception e) {
			diagnostics.recordScriptExecution(false);
			diagnostics.recordError("ScriptingManager", e.getMessage());
			scriptStatuses.put(scriptId, "failed");
			return new ExecutionResult(false, scriptId, null, System.currentTimeMillis() - start, e.getMessage());
		} finally {
			// Runs on every path: the sandbox is released first, and the runtime leaves
			// activeRuntimes only after the runtime manager has destroyed it.
			if (sandbox != null) sandboxManager.destroySandbox(sandbox.sandboxId());
			if (runtime != null) {
				runtimeManager.destroyRuntime(runtime.runtimeId());
				activeRuntimes.remove(runtime.runtimeId());
			}
		}
	}

	public void suspendScript(String scriptId) {
		scriptStatuses.put(scriptId, "suspended");
		log.info("Suspended script: " + scriptId, new Object[0]);
	}

	public void resumeScript(String scriptId) {
		scriptStatuses.put(scriptId, "running");
		log.info("Resumed script: " + scriptId, new Object[0]);
	}

	public ScriptStatus getScriptStatus(String scriptId) {
		String status = scriptStatuses.getOrDefault(scriptId, "unknown");
		// Only the status string is tracked; the time is stamped fresh on each call and both
		// counters are zero.
		return new ScriptStatus(scriptId, status, System.currentTimeMillis(), 0L, 0L);
	}

	public List<ScriptStatus> getActiveScripts() {
		List<ScriptStatus> active = new ArrayList<>();
		// Keeps scripts whose status is running or suspended, iterating a weakly consistent view
		// of the concurrent map into a new list.
		scriptStatuses.forEach((id, status) -> {
			if ("running".equals(status) || "suspended".equals(status)) {
				active.add(new ScriptStatus(id, status, System.currentTimeMillis(), 0L, 0L));
			}
		});
		return active;
	}

	public void unregisterScript(String scriptId) {
		registry.unregister(scriptId);
		scriptStatuses.remove(scriptId);
		// Destroys every runtime the runtime manager still reports for this script id, after the
		// registry entry and status are gone.
		for (ScriptRuntime rt : runtimeManager.getScriptRuntimes(scriptId)) {
			runtimeManager.destroyRuntime(rt.runtimeId());
		}
		log.info("Unregistered script: " + scriptId, new Object[0]);
	}

	public ScriptRegistry getRegistry() {
		return registry;
	}

	public RuntimeManager getRuntimeManager() {
		return runtimeManager;
	}

	public PermissionManager getPermissionManager() {
		return permissionManager;
	}

	public SandboxManager getSandboxManager() {
		return sandboxManager;
	}

	public ScriptingDiagnostics getDiagnostics() {
		return diagnostics;
	}
}
