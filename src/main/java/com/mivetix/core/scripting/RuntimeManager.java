/*
 * Creates and tracks script runtimes in memory under random UUID ids. Callers can look one up,
 * list those for a script, or drop one by id.
 */
package com.mivetix.core.scripting;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class RuntimeManager {
    private final ConcurrentMap<String, ScriptRuntime> runtimes = new ConcurrentHashMap<>();

    public ScriptRuntime createRuntime(String scriptId) {
        String runtimeId = UUID.randomUUID().toString();
        // New runtimes start active with memory 0 and the current time in milliseconds.
        ScriptRuntime runtime = new ScriptRuntime(runtimeId, scriptId,
                System.currentTimeMillis(), true, 0);
        runtimes.put(runtimeId, runtime);
        return runtime;
    }

    public void destroyRuntime(String runtimeId) {
        runtimes.remove(runtimeId);
    }

    public ScriptRuntime getRuntime(String runtimeId) {
        return runtimes.get(runtimeId);
    }

    public List<ScriptRuntime> getScriptRuntimes(String scriptId) {
        // Linear scan over all runtimes. A null scriptId matches none and gives an empty,
        // unmodifiable list.
        return runtimes.values().stream()
                .filter(r -> r.scriptId().equals(scriptId))
                .toList();
    }

    public int runtimeCount() {
        return runtimes.size();
    }
}
