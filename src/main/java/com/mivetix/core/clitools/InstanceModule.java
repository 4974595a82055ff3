/*
 * Keeps instance summaries in a concurrent map keyed by a random UUID id that createInstance
 * generates. Delete and launch look instances up by that id. Launching only returns a new random
 * id, and no process is started here.
 */
package com.mivetix.core.clitools;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class InstanceModule {
    private final ConcurrentMap<String, InstanceSummary> instances = new ConcurrentHashMap<>();

    public InstanceResult createInstance(String name, String mcVersion, String loader) {
        String instanceId = UUID.randomUUID().toString();
        // The size is always stored as 0.
        InstanceSummary summary = new InstanceSummary(instanceId, name, mcVersion, loader, 0L);
        instances.put(instanceId, summary);
        return new InstanceResult(true, instanceId, "Instance created: " + name);
    }

    public List<InstanceSummary> listInstances() {
        return new ArrayList<>(instances.values());
    }

    public boolean deleteInstance(String instanceId) {
        // Returns true only when an entry with that id existed and was removed.
        return instances.remove(instanceId) != null;
    }

    public LaunchResult launchInstance(String instanceId) {
        InstanceSummary summary = instances.get(instanceId);
        if (summary == null) {
            return new LaunchResult(false, null, "Instance not found: " + instanceId);
        }
        String processId = UUID.randomUUID().toString();
        return new LaunchResult(true, processId, "Launched instance: " + summary.name());
    }
}
