/*
 * Keeps a two-way link between heroes and Minecraft account UUIDs. A forward map holds each hero's
 * list of UUIDs and a reverse map goes from UUID to hero. Link and unlink update both maps, so the
 * reverse lookup stays in step with the lists. There is also an append-only username history per
 * hero.
 */
package com.mivetix.core.accounts;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IdentityManager {

    private static final Logger log = LoggerFactory.getLogger(IdentityManager.class);

    private final Map<String, List<String>> linkedAccounts = new ConcurrentHashMap<>();
    private final Map<String, String> mcToHero = new ConcurrentHashMap<>();
    private final Map<String, List<String>> usernameHistory = new ConcurrentHashMap<>();

    public boolean linkMinecraftAccount(String heroId, String mcUuid) {
        if (heroId == null || mcUuid == null) return false;
        // A UUID already linked to any hero is refused, so each UUID maps to at most one hero.
        if (mcToHero.containsKey(mcUuid)) return false;
        linkedAccounts.computeIfAbsent(heroId, k -> new ArrayList<>()).add(mcUuid);
        mcToHero.put(mcUuid, heroId);
        log.info("Linked MC account {} to hero {}", mcUuid, heroId);
        return true;
    }

    /**
     * Only the hero whose list holds the UUID can unlink it. The reverse entry is dropped only
     * after the list removal succeeds.
     */
    public boolean unlinkMinecraftAccount(String heroId, String mcUuid) {
        List<String> accounts = linkedAccounts.get(heroId);
        if (accounts != null) {
            boolean removed = accounts.remove(mcUuid);
            if (removed) {
                mcToHero.remove(mcUuid);
                log.info("Unlinked MC account {} from hero {}", mcUuid, heroId);
                return true;
            }
        }
        return false;
    }

    public List<String> getLinkedAccounts(String heroId) {
        List<String> accounts = linkedAccounts.get(heroId);
        return accounts == null ? List.of() : List.copyOf(accounts);
    }

    public String getHeroByMinecraft(String mcUuid) {
        return mcToHero.get(mcUuid);
    }

    public List<String> getUsernameHistory(String heroId) {
        List<String> history = usernameHistory.get(heroId);
        return history == null ? List.of() : List.copyOf(history);
    }

    /**
     * Entries are appended in call order, with no check for duplicates or nulls.
     */
    public void addUsernameEntry(String heroId, String username) {
        usernameHistory.computeIfAbsent(heroId, k -> new ArrayList<>()).add(username);
        log.info("Username entry added for {}: {}", heroId, username);
    }
}
