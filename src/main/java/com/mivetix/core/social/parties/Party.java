/*
 * Holds one party's membership in a concurrent map keyed by user ID, together with a capacity
 * limit and a visibility setting. Member entries are immutable records, so changing a member's
 * ready flag or making them leader means building a new entry and putting it back in place. The ID
 * and creation time are fixed when the party is constructed.
 */
package com.mivetix.core.social.parties;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Party {
    private final String id;
    private final String name;
    private final Map<String, PartyMember> members = new ConcurrentHashMap<>();
    private PartyVisibility visibility = PartyVisibility.PRIVATE;
    private int maxMembers = 8;
    private final Instant created;

    public Party(String name) {
        this.id = UUID.randomUUID().toString();
        this.name = name;
        this.created = Instant.now();
    }

    public String id() { return id; }
    public String name() { return name; }
    public PartyVisibility visibility() { return visibility; }
    public void setVisibility(PartyVisibility v) { this.visibility = v; }
    public int maxMembers() { return maxMembers; }
    /**
     * Clamps the limit to the range 2 to 50, so 1 becomes 2 and 80 becomes 50. Lowering the limit
     * below the current count does not remove anyone.
     */
    public void setMaxMembers(int m) { this.maxMembers = Math.max(2, Math.min(50, m)); }
    public Instant created() { return created; }

    public boolean addMember(PartyMember member) {
        // Capacity is checked before the insert, so with the default of 8 a ninth member is
        // refused and false is returned.
        if (members.size() >= maxMembers) return false;
        members.put(member.userId(), member);
        return true;
    }

    public void removeMember(String userId) {
        members.remove(userId);
    }

    public PartyMember getMember(String userId) {
        return members.get(userId);
    }

    public List<PartyMember> getMembers() {
        // Returns an unmodifiable snapshot, so later joins or leaves do not change it.
        return List.copyOf(members.values());
    }

    public int memberCount() { return members.size(); }

    public boolean isFull() { return members.size() >= maxMembers; }
    public boolean isEmpty() { return members.isEmpty(); }

    public void setMemberReady(String userId, boolean ready) {
        PartyMember m = members.get(userId);
        if (m != null) {
            members.put(userId, new PartyMember(m.userId(), m.displayName(), m.role(), ready, m.joinedAt()));
        }
    }

    public void promoteToLeader(String userId) {
        PartyMember m = members.get(userId);
        if (m != null) {
            members.put(userId, new PartyMember(m.userId(), m.displayName(), PartyRole.LEADER, m.ready(), m.joinedAt()));
        }
    }
}
