/*
 * Holds one community's editable details and its members, keyed by user id in a concurrent map.
 * Member records are immutable, so role and state changes replace the stored record with an
 * updated copy rather than editing it.
 */
package com.mivetix.core.social.communities;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Community {
    private final String id;
    private String name;
    private String description;
    private CommunityVisibility visibility;
    private final Map<String, CommunityMember> members = new ConcurrentHashMap<>();
    private final Instant created;

    public Community(String name, String description, CommunityVisibility visibility) {
        // The id is a random UUID fixed at construction, and the creation time is likewise final.
        this.id = UUID.randomUUID().toString();
        this.name = name;
        this.description = description;
        this.visibility = visibility;
        this.created = Instant.now();
    }

    public String id() { return id; }
    public String name() { return name; }
    public void setName(String n) { this.name = n; }
    public String description() { return description; }
    public void setDescription(String d) { this.description = d; }
    public CommunityVisibility visibility() { return visibility; }
    public void setVisibility(CommunityVisibility v) { this.visibility = v; }
    public Instant created() { return created; }

    /**
     * Returns true only when no member with that userId existed; for a duplicate the existing
     * record is kept unchanged and false is returned.
     */
    public boolean addMember(CommunityMember member) {
        return members.putIfAbsent(member.userId(), member) == null;
    }
    public void removeMember(String userId) { members.remove(userId); }
    public CommunityMember getMember(String userId) { return members.get(userId); }
    /**
     * Returns an unmodifiable snapshot, so later joins or removals do not show up in it and
     * callers cannot edit members through it.
     */
    public Map<String, CommunityMember> getMembers() { return Map.copyOf(members); }
    public int memberCount() { return members.size(); }
    public boolean isEmpty() { return members.isEmpty(); }

    /**
     * An unknown userId is a no-op; otherwise only the role changes while name, state and join
     * time carry over.
     */
    public void setMemberRole(String userId, CommunityRole role) {
        CommunityMember m = members.get(userId);
        if (m != null) members.put(userId, m.withRole(role));
    }

    public void setMemberState(String userId, MembershipState state) {
        CommunityMember m = members.get(userId);
        if (m != null) members.put(userId, m.withState(state));
    }
}
