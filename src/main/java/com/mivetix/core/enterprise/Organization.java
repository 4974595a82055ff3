/*
 * Mutable organization with a random UUID id, editable name and description, creation time, and
 * concurrent maps of members keyed by user id and of string policies. Members are never
 * overwritten: addMember inserts only when the user id is absent, so changing a member means
 * removing and re-adding it. Policies, by contrast, are overwritten by key.
 */
package com.mivetix.core.enterprise;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Organization {
    private final String id;
    private String name;
    private String description;
    private final Map<String, EnterpriseMember> members = new ConcurrentHashMap<>();
    private final Map<String, String> policies = new ConcurrentHashMap<>();
    private final Instant created;

    public Organization(String name, String description) {
        this.id = UUID.randomUUID().toString();
        this.name = name;
        this.description = description;
        this.created = Instant.now();
    }

    public String id() { return id; }
    public String name() { return name; }
    public void setName(String n) { name = n; }
    public String description() { return description; }
    public void setDescription(String d) { description = d; }
    public Instant created() { return created; }

    public boolean addMember(EnterpriseMember m) {
        // putIfAbsent returns null only when no entry existed, so a duplicate user id yields false
        // and the earlier member stays.
        return members.putIfAbsent(m.userId(), m) == null;
    }

    public void removeMember(String userId) { members.remove(userId); }

    public EnterpriseMember getMember(String userId) { return members.get(userId); }
    /**
     * Map.copyOf gives an unmodifiable snapshot, so callers cannot change the members through it.
     */
    public Map<String, EnterpriseMember> members() { return Map.copyOf(members); }
    public int memberCount() { return members.size(); }

    public void setPolicy(String key, String value) { policies.put(key, value); }
    public String getPolicy(String key) { return policies.get(key); }
    public Map<String, String> policies() { return Map.copyOf(policies); }
}
