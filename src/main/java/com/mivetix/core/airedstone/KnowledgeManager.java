/*
 * In-memory catalogue of redstone components and of patterns that list component ids. The
 * constructor fills both maps with five components and three patterns, and registerComponent and
 * registerPattern can add more afterwards. Registering an id that already exists replaces the
 * earlier entry, including a default. Lookups go by exact id, while searchComponents matches free
 * text against names and tags.
 */
package com.mivetix.core.airedstone;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Redstone component knowledge base — components, tags, and patterns.
 */
public class KnowledgeManager {

    private final Map<String, RedstoneComponent> components = new ConcurrentHashMap<>();
    private final Map<String, RedstonePattern> patterns = new ConcurrentHashMap<>();

    /**
     * Tags are compared as stored, so only lowercase tags can match a search.
     */
    public record RedstoneComponent(String id, String name, Set<String> tags, String description) {}
    /**
     * The components list holds component ids and may repeat one, as rs_latch does with two
     * torches.
     */
    public record RedstonePattern(String id, String name, List<String> components, String description) {}

    public KnowledgeManager() {
        // Runs before any caller can register, so a later registration with a default's id
        // overrides it.
        registerDefaults();
    }

    private void registerDefaults() {
        // Components
        registerComponent(new RedstoneComponent("repeater", "Repeater", Set.of("delay", "diode"), "Delays and regenerates signals"));
        registerComponent(new RedstoneComponent("comparator", "Comparator", Set.of("compare", "subtract"), "Compares and subtracts signals"));
        registerComponent(new RedstoneComponent("piston", "Piston", Set.of("push", "block_moving"), "Pushes blocks"));
        registerComponent(new RedstoneComponent("redstone_torch", "Redstone Torch", Set.of("invert", "power"), "Inverts signals"));
        registerComponent(new RedstoneComponent("redstone_dust", "Redstone Dust", Set.of("wire", "transmit"), "Carries signals along the ground"));

        // Patterns
        registerPattern(new RedstonePattern("rs_latch", "RS NOR Latch", List.of("redstone_torch", "redstone_torch"), "Basic memory cell"));
        registerPattern(new RedstonePattern("clock", "Clock Circuit", List.of("repeater", "redstone_torch"), "Oscillating signal generator"));
        registerPattern(new RedstonePattern("pulse_extender", "Pulse Extender", List.of("repeater", "redstone_dust"), "Extends short pulses"));
    }

    public void registerComponent(RedstoneComponent component) {
        components.put(component.id(), component);
    }

    public void registerPattern(RedstonePattern pattern) {
        patterns.put(pattern.id(), pattern);
    }

    public RedstoneComponent getComponent(String id) {
        return components.get(id);
    }

    public RedstonePattern getPattern(String id) {
        return patterns.get(id);
    }

    public List<RedstoneComponent> searchComponents(String query) {
        // The query and each name are lowercased but tags are not, so "Delay" matches the
        // lowercase "delay" tag on the repeater, and "torch" matches the name "Redstone Torch".
        String lower = query.toLowerCase();
        return components.values().stream()
                .filter(c -> c.name().toLowerCase().contains(lower) || c.tags().stream().anyMatch(t -> t.contains(lower)))
                .toList();
    }

    public Map<String, RedstoneComponent> allComponents() {
        // A snapshot; components registered afterwards are not in it.
        return Map.copyOf(components);
    }

    public Map<String, RedstonePattern> allPatterns() {
        return Map.copyOf(patterns);
    }
}
