/*
 * In-memory, concurrent store of guild records, per-guild member maps keyed by userId, and
 * per-guild invitation lists, all keyed by guildId. Members and invitations live in maps separate
 * from the records, so remove and clear must reach all three.
 */
package com.mivetix.core.social.guilds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class GuildStore {

    private final Map<String, GuildRecord> guilds = new ConcurrentHashMap<>();

    private final Map<String, Map<String, GuildMember>> members = new ConcurrentHashMap<>();

    private final Map<String, List<GuildInvitation>> invitations = new ConcurrentHashMap<>();

    public void add(GuildRecord record) {
        guilds.put(record.guildId(), record);
        // putIfAbsent keeps existing members when a record is rewritten by an update.
        members.putIfAbsent(record.guildId(), new ConcurrentHashMap<>());
    }

    public void remove(String guildId) {
        guilds.remove(guildId);
        members.remove(guildId);
        invitations.remove(guildId);
    }

    public Optional<GuildRecord> get(String guildId) {
        return Optional.ofNullable(guilds.get(guildId));
    }

    public List<GuildRecord> getAll() {
        return List.copyOf(guilds.values());
    }

    public List<GuildRecord> search(String query) {
        String q = query.toLowerCase();
        return guilds.values().stream()
                .filter(r -> r.name().toLowerCase().contains(q))
                .collect(Collectors.toList());
    }

    public int count() { return guilds.size(); }

    public void clear() { guilds.clear(); members.clear(); invitations.clear(); }

    public void addMember(String guildId, GuildMember member) {
        // computeIfAbsent creates the member map when missing, so members can be stored even for a
        // guildId with no record.
        members.computeIfAbsent(guildId, k -> new ConcurrentHashMap<>())
                .put(member.userId(), member);
    }

    public void removeMember(String guildId, String userId) {
        Map<String, GuildMember> m = members.get(guildId);
        if (m != null) m.remove(userId);
    }

    public Optional<GuildMember> getMember(String guildId, String userId) {
        Map<String, GuildMember> m = members.get(guildId);
        return m == null ? Optional.empty() : Optional.ofNullable(m.get(userId));
    }

    public List<GuildMember> getMembers(String guildId) {
        Map<String, GuildMember> m = members.get(guildId);
        // Returns a snapshot; an unknown guild yields an empty list rather than null.
        return m == null ? List.of() : List.copyOf(m.values());
    }

    public int memberCount(String guildId) {
        Map<String, GuildMember> m = members.get(guildId);
        return m == null ? 0 : m.size();
    }

    // Invitation lists are immutable; appending builds a new copy
    public void addInvitation(GuildInvitation inv) {
        // merge stores a single-element list for a new guild, otherwise concatenates old and new
        // into a fresh immutable list; e.g. two existing plus one gives three.
        invitations.merge(inv.guildId(), List.of(inv), (old, neu) -> {
            ArrayList<GuildInvitation> l = new ArrayList<>(old);
            l.addAll(neu);
            return List.copyOf(l);
        });
    }

    public void replaceInvitation(GuildInvitation inv) {
        // Swaps the entry with the matching invitationId and keeps list order; does nothing if the
        // guild has no list.
        invitations.computeIfPresent(inv.guildId(), (k, old) -> old.stream()
                .map(i -> i.invitationId().equals(inv.invitationId()) ? inv : i).toList());
    }

    public List<GuildInvitation> getInvitations(String guildId) {
        // The stored lists are unmodifiable, so returning them directly does not let callers
        // change the store.
        return invitations.getOrDefault(guildId, List.of());
    }
}
