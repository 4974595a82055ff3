/*
 * In-memory map of release manifests keyed by manifest id, with lookup by id or by channel.
 */
package com.mivetix.core.release;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/** Thread-safe release manifest store. */
public class ReleaseStore {
    private final Map<String, ReleaseManifest> manifests = new ConcurrentHashMap<>();

    /**
     * Returns false and keeps the existing manifest when the id is already present; otherwise it
     * stores the manifest and returns true. DeploymentManager uses this result to detect repeat
     * deploys.
     */
    public boolean add(ReleaseManifest manifest) {
        if (manifests.containsKey(manifest.id())) return false;
        manifests.put(manifest.id(), manifest);
        return true;
    }

    public ReleaseManifest get(String id) { return manifests.get(id); }

    public List<ReleaseManifest> findByChannel(ReleaseChannel channel) {
        // Scans every manifest; the result is a new list, empty when no manifest is on that
        // channel.
        return manifests.values().stream().filter(m -> m.channel() == channel).collect(Collectors.toList());
    }

    public List<ReleaseManifest> getAll() { return List.copyOf(manifests.values()); }

    public int count() { return manifests.size(); }

    public void clear() { manifests.clear(); }
}
