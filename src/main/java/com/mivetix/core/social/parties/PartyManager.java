/*
 * Keeps every live party in a concurrent map keyed by party ID. Creating a party also seats its
 * creator as leader, and looking up a member scans all parties.
 */
package com.mivetix.core.social.parties;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PartyManager {
    private static final Logger log = LoggerFactory.getLogger(PartyManager.class);

    private final Map<String, Party> parties = new ConcurrentHashMap<>();

    public Party createParty(String name, String creatorId, String creatorName) {
        Party party = new Party(name);
        // Join time is recorded in epoch milliseconds. The new party is empty, so the leader
        // always fits under the default limit of 8.
        PartyMember leader = new PartyMember(creatorId, creatorName, PartyRole.LEADER, false, System.currentTimeMillis());
        party.addMember(leader);
        parties.put(party.id(), party);
        log.info("Party created: {} by {}", name, creatorName);
        return party;
    }

    public Party getParty(String id) {
        return parties.get(id);
    }

    public void disbandParty(String id) {
        parties.remove(id);
        log.info("Party disbanded: {}", id);
    }

    public List<Party> listParties() {
        return List.copyOf(parties.values());
    }

    public Party findPartyByMember(String userId) {
        // Linear scan over all parties that returns null when none match. If a user sits in
        // several parties, the one returned depends on map iteration order.
        return parties.values().stream()
            .filter(p -> p.getMember(userId) != null)
            .findFirst()
            .orElse(null);
    }

    public boolean isInParty(String userId) {
        return findPartyByMember(userId) != null;
    }

    public void clear() {
        parties.clear();
    }

    public int count() {
        return parties.size();
    }
}
