/*
 * Creates sandboxes with CPU and memory limits, charges usage against them, and records each
 * refused charge as a violation message. Because Sandbox is immutable, each accepted charge swaps
 * in a new record holding the summed usage.
 */
package com.mivetix.core.scripting;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SandboxManager {
    private final ConcurrentMap<String, Sandbox> sandboxes = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, List<String>> violations = new ConcurrentHashMap<>();

    public Sandbox createSandbox(String runtimeId, long maxMemoryBytes, long maxCpuMs) {
        String sandboxId = UUID.randomUUID().toString();
        Sandbox sandbox = new Sandbox(sandboxId, runtimeId, maxMemoryBytes, maxCpuMs, 0, 0);
        sandboxes.put(sandboxId, sandbox);
        // The violation list is created with the sandbox, so enforceQuota can add to it without a
        // null check; destroySandbox removes both.
        violations.put(sandboxId, new CopyOnWriteArrayList<>());
        return sandbox;
    }

    public void destroySandbox(String sandboxId) {
        sandboxes.remove(sandboxId);
        violations.remove(sandboxId);
    }

    public Sandbox getSandbox(String sandboxId) {
        return sandboxes.get(sandboxId);
    }

    public boolean enforceQuota(String sandboxId, long cpuMs, long memoryBytes) {
        Sandbox sandbox = sandboxes.get(sandboxId);
        if (sandbox == null) {
            // An unknown sandbox refuses the charge but records no violation.
            return false;
        }

        long newCpu = sandbox.usedCpuMs() + cpuMs;
        long newMem = sandbox.usedMemoryBytes() + memoryBytes;

        // Limits are inclusive. With maxCpuMs 100 and 80 used, a 20 ms charge reaches 100 and
        // passes, while 30 gives 110 and is refused.
        if (newCpu > sandbox.maxCpuMs() || newMem > sandbox.maxMemoryBytes()) {
            violations.get(sandboxId).add("Quota exceeded: cpu=" + newCpu + "/" + sandbox.maxCpuMs()
                    + " mem=" + newMem + "/" + sandbox.maxMemoryBytes());
            // A refused charge leaves usage unchanged, so the caller may retry with a smaller
            // charge.
            return false;
        }

        sandboxes.put(sandboxId, new Sandbox(sandboxId, sandbox.runtimeId(), sandbox.maxMemoryBytes(),
                sandbox.maxCpuMs(), newCpu, newMem));
        return true;
    }

    public List<String> getViolations(String sandboxId) {
        // Returns a copy; an unknown or destroyed sandbox gives an empty list.
        return new ArrayList<>(violations.getOrDefault(sandboxId, List.of()));
    }
}
