/*
 * Applies guild operations to a shared GuildStore. Creating a guild stores the record and its
 * owner as first member; membership and invitation changes then go through the store's per-guild
 * maps. Records are immutable, so every update builds a copy and writes it back under the same
 * key.
 */
package com.mivetix.core.social.guilds;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.UUID;

public class GuildManager {

    private static final Logger log = LoggerFactory.getLogger(GuildManager.class);
    private final GuildStore store;

    public GuildManager(GuildStore store) {
        this.store = store;
    }

    public GuildRecord createGuild(String name, String description, String ownerId,
                                    String ownerName, GuildVisibility visibility) {
        String id = UUID.randomUUID().toString();
        // Every guild is created with a fixed capacity of 50 members, counting the owner.
        GuildRecord record = new GuildRecord(id, name, description, ownerId,
                visibility, 50, Instant.now(), Instant.now());

        store.add(record);
        store.addMember(id, new GuildMember(ownerId, ownerName, GuildRole.OWNER,
                System.currentTimeMillis()));

        log.info("Guild created: {} by {}", name, ownerName);
        return record;
    }

    public void disbandGuild(String guildId) {
        // Removing the guild also drops its members and invitations in the store.
        store.get(guildId).ifPresent(r -> {
            store.remove(guildId);
            log.info("Guild disbanded: {}", r.name());
        });
    }

    public boolean addMember(String guildId, String userId, String displayName) {
        GuildRecord record = store.get(guildId).orElse(null);
        if (record == null) return false;

        // Returns false for a full guild (e.g. 50 of 50) or when the user is already a member; the
        // owner counts toward the total.
        if (store.memberCount(guildId) >= record.maxMembers()) return false;
        if (store.getMember(guildId, userId).isPresent()) return false;

        store.addMember(guildId, new GuildMember(userId, displayName,
                GuildRole.MEMBER, System.currentTimeMillis()));
        log.info("Member added to guild {}: {}", record.name(), displayName);
        return true;
    }

    public void removeMember(String guildId, String userId) {
        store.removeMember(guildId, userId);
        log.info("Member removed from guild: {}", userId);
    }

    public void setMemberRole(String guildId, String userId, GuildRole role) {
        store.getMember(guildId, userId).ifPresent(m -> {
            // Member maps are keyed by userId, so the copy replaces the old entry and keeps
            // joinedAt.
            store.addMember(guildId, m.withRole(role));
            log.info("Member role updated: {} -> {}", userId, role);
        });
    }

    public GuildInvitation sendInvitation(String guildId, String fromUserId, String targetUserId) {
        GuildInvitation inv = new GuildInvitation(UUID.randomUUID().toString(),
                guildId, fromUserId, targetUserId, Instant.now(), false);
        store.addInvitation(inv);
        log.info("Invitation sent to {} for guild {}", targetUserId, guildId);
        return inv;
    }

    public void acceptInvitation(String guildId, String userId, String displayName) {
        // Picks the first invitation for this user that is neither accepted nor expired; if none
        // qualifies nothing happens.
        store.getInvitations(guildId).stream()
                .filter(i -> i.targetUserId().equals(userId) && !i.accepted() && !i.isExpired())
                .findFirst()
                .ifPresent(inv -> {
                    // If joining fails (missing guild, full, or already a member) the invitation
                    // stays unaccepted and can be matched again.
                    if (!addMember(guildId, userId, displayName)) return;
                    store.replaceInvitation(inv.accept());
                    log.info("Invitation accepted: {} joined guild {}", displayName, guildId);
                });
    }

    public void updateGuild(String guildId, String name, String description,
                             GuildVisibility visibility) {
        // Each null argument leaves that field as it was; every applied change refreshes
        // lastUpdated, and the result overwrites the stored record.
        store.get(guildId).ifPresent(r -> {
            if (name != null) r = r.withName(name);
            if (description != null) r = r.withDescription(description);
            if (visibility != null) r = r.withVisibility(visibility);
            store.add(r);
        });
    }
}
