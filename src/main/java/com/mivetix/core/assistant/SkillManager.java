/*
 * Registry of skill definitions keyed by id, with a secondary index from category to skill ids
 * that register, unregister and clear keep in step. Lookups work by id, by category, and by
 * capability match on a request type. Permission checks read the definition's permission set,
 * where "*" grants every permission. Registration is first-wins: a second register with an id
 * already present is logged and ignored.
 */
package com.mivetix.core.assistant;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages assistant skills with category-based registry.
 */
public class SkillManager {

    private static final Logger log = LoggerFactory.getLogger(SkillManager.class);

    public record SkillDefinition(
            String id,
            String name,
            String description,
            String category,
            Set<String> capabilities,
            Set<String> permissions,
            boolean enabled
    ) {
        /**
         * Compact constructor turns null capability or permission sets into empty sets, so the
         * lookups below can call contains without null checks.
         */
        public SkillDefinition {
            if (capabilities == null) capabilities = Set.of();
            if (permissions == null) permissions = Set.of();
        }
    }

    private final Map<String, SkillDefinition> skills = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> categoryIndex = new ConcurrentHashMap<>();

    public void register(String skillId, SkillDefinition definition) {
        // Existing entries are never overwritten; to replace a skill, unregister it first.
        if (skills.containsKey(skillId)) {
            log.warn("Duplicate skill registration: {}", skillId);
            return;
        }
        skills.put(skillId, definition);
        // The index key is the definition's category; after unregister, a category whose skills
        // are all gone stays as a key with an empty set and still appears in categories().
        categoryIndex.computeIfAbsent(definition.category(), k -> ConcurrentHashMap.newKeySet()).add(skillId);
        log.info("Registered skill: {} [{}]", skillId, definition.category());
    }

    public boolean unregister(String skillId) {
        SkillDefinition skill = skills.remove(skillId);
        if (skill == null) return false;
        categoryIndex.values().forEach(s -> s.remove(skillId));
        return true;
    }

    public Optional<SkillDefinition> getSkill(String skillId) {
        return Optional.ofNullable(skills.get(skillId));
    }

    public List<SkillDefinition> getSkillsByCategory(String category) {
        Set<String> ids = categoryIndex.getOrDefault(category, Set.of());
        // Ids whose skill is gone are filtered out rather than returned as null; order follows the
        // concurrent set's iteration and is unspecified.
        return ids.stream().map(skills::get).filter(Objects::nonNull).toList();
    }

    public List<SkillDefinition> getAllSkills() {
        return List.copyOf(skills.values());
    }

    /**
     * Returns whichever matching skill the map yields first, which is undefined when several
     * skills share the capability; use findSkillsForRequest to get them all.
     */
    public Optional<SkillDefinition> findSkillForRequest(String requestType) {
        return skills.values().stream()
                .filter(s -> s.capabilities().contains(requestType))
                .findFirst();
    }

    public List<SkillDefinition> findSkillsForRequest(String requestType) {
        return skills.values().stream()
                .filter(s -> s.capabilities().contains(requestType))
                .toList();
    }

    public boolean checkPermission(String skillId, String permission) {
        SkillDefinition skill = skills.get(skillId);
        if (skill == null) return false;
        // Unknown skill ids are denied; for example, permissions {"*"} grants "write" and any
        // other permission.
        return skill.permissions().contains(permission) || skill.permissions().contains("*");
    }

    public boolean contains(String skillId) {
        return skills.containsKey(skillId);
    }

    public int size() {
        return skills.size();
    }

    public Set<String> categories() {
        return Set.copyOf(categoryIndex.keySet());
    }

    public void clear() {
        skills.clear();
        categoryIndex.clear();
    }
}
