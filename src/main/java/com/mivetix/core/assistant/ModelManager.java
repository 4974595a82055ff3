/*
 * Keeps a registry of model definitions in two maps, local and remote, plus a provider index from
 * a provider key to the ids registered under it, and tracks an active model id and provider name.
 * Registration writes both the model map and the index. Lookups check the local map before the
 * remote one, so an id present in both resolves to the local entry. The constructor seeds one
 * local and one remote entry. setActiveModel accepts only ids already registered, while
 * removeModel and clear reset the active id so it no longer names a removed model.
 */
package com.mivetix.core.assistant;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages local and remote AI models and provider selection.
 */
public class ModelManager {

    private static final Logger log = LoggerFactory.getLogger(ModelManager.class);

    public record ModelDefinition(
            String id,
            String type,
            String category,
            String version,
            int contextSize,
            boolean enabled
    ) {}

    /**
     * Keyed by the id argument passed to registerLocal, which need not match the definition's own
     * id field.
     */
    private final Map<String, ModelDefinition> localModels = new ConcurrentHashMap<>();
    private final Map<String, ModelDefinition> remoteModels = new ConcurrentHashMap<>();
    /**
     * Maps a provider key to model ids in registration order; local models always go under
     * "local", remote ones under their definition's type value.
     */
    private final Map<String, List<String>> providerModels = new ConcurrentHashMap<>();
    private volatile String activeModelId;
    private volatile String activeProvider;

    public ModelManager() {
        registerLocal("hero-default", new ModelDefinition("hero-default", "local", "general", "1.0", 4096, true));
        registerRemote("hero-cloud", new ModelDefinition("hero-cloud", "remote", "general", "2.0", 8192, true));
    }

    public void registerLocal(String id, ModelDefinition definition) {
        localModels.put(id, definition);
        providerModels.computeIfAbsent("local", k -> new ArrayList<>()).add(id);
    }

    public void registerRemote(String id, ModelDefinition definition) {
        remoteModels.put(id, definition);
        // Unlike registerLocal, the index key comes from the definition, so the seeded
        // "hero-cloud" entry (type "remote") is listed under "remote".
        providerModels.computeIfAbsent(definition.type(), k -> new ArrayList<>()).add(id);
    }

    public Optional<ModelDefinition> getModel(String id) {
        ModelDefinition local = localModels.get(id);
        if (local != null) return Optional.of(local);
        ModelDefinition remote = remoteModels.get(id);
        if (remote != null) return Optional.of(remote);
        return Optional.empty();
    }

    /**
     * Returns a fresh mutable list with every local model first, then every remote one; order
     * within each group follows map iteration and is unspecified.
     */
    public List<ModelDefinition> getAvailableModels() {
        ArrayList<ModelDefinition> all = new ArrayList<>();
        all.addAll(localModels.values());
        all.addAll(remoteModels.values());
        return all;
    }

    public List<ModelDefinition> getLocalModels() {
        return List.copyOf(localModels.values());
    }

    public List<ModelDefinition> getRemoteModels() {
        return List.copyOf(remoteModels.values());
    }

    public List<String> getModelsByProvider(String provider) {
        // An unknown provider yields an empty list rather than null.
        return List.copyOf(providerModels.getOrDefault(provider, List.of()));
    }

    public boolean setActiveModel(String modelId) {
        if (localModels.containsKey(modelId) || remoteModels.containsKey(modelId)) {
            activeModelId = modelId;
            log.info("Active model set to: {}", modelId);
            return true;
        }
        log.warn("Model not found: {}", modelId);
        return false;
    }

    public Optional<String> getActiveModel() {
        return Optional.ofNullable(activeModelId);
    }

    public Optional<ModelDefinition> getActiveModelDefinition() {
        // Resolves through getModel, so the result is empty when no model is active.
        return activeModelId != null ? getModel(activeModelId) : Optional.empty();
    }

    public void setActiveProvider(String provider) {
        this.activeProvider = provider;
    }

    public Optional<String> getActiveProvider() {
        return Optional.ofNullable(activeProvider);
    }

    /**
     * Tries the preferred id if registered, else any local id, else any remote id. Only with both
     * maps empty does it return the fixed "hero-default", so after clear() it returns
     * "hero-default" even though that model is no longer registered.
     */
    public String selectFallbackModel(String preferredModel) {
        Optional<ModelDefinition> model = getModel(preferredModel);
        if (model.isPresent()) return preferredModel;
        if (!localModels.isEmpty()) return localModels.keySet().iterator().next();
        if (!remoteModels.isEmpty()) return remoteModels.keySet().iterator().next();
        return "hero-default";
    }

    public boolean removeModel(String id) {
        boolean removed = localModels.remove(id) != null || remoteModels.remove(id) != null;
        if (removed) {
            providerModels.values().forEach(l -> l.remove(id));
            // Clears the active selection when the removed id was active, so
            // getActiveModelDefinition stops resolving it.
            if (id.equals(activeModelId)) activeModelId = null;
        }
        return removed;
    }

    public int modelCount() {
        return localModels.size() + remoteModels.size();
    }

    public void clear() {
        localModels.clear();
        remoteModels.clear();
        providerModels.clear();
        activeModelId = null;
        activeProvider = null;
    }
}
