/*
 * Keeps two things per session id: a ClientContext of player, world and client details, and a
 * bounded list of context sources. Each update method rebuilds the whole ClientContext, changing
 * only its own fields and copying the rest from the stored one. A new context starts with every
 * field empty. buildContextMap and buildContextString turn the stored context into key/value
 * output.
 */
package com.mivetix.core.assistant;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContextManager {
    private static final Logger log = LoggerFactory.getLogger(ContextManager.class);

    private final Map<String, ClientContext> contexts = new ConcurrentHashMap<>();
    private final Map<String, List<ContextSource>> sessionContexts = new ConcurrentHashMap<>();
    /**
     * Upper bound on the sources kept per session; changing it affects only later additions.
     */
    private volatile int maxContextEntries = 100;

    public void updateWorldContext(String sessionId, String worldName, String dimension, long gameTime) {
        // A first update for a session starts from all-empty fields, so unset values read as empty
        // strings rather than null.
        ClientContext ctx = contexts.computeIfAbsent(sessionId, k -> new ClientContext("", "", "", "", "", "", ""));
        // gameTime is stored as decimal text, so 24000 becomes "24000".
        ctx = new ClientContext(ctx.playerName(), ctx.playerUuid(), ctx.clientVersion(),
            worldName, dimension, Long.toString(gameTime), ctx.clientModPack());
        contexts.put(sessionId, ctx);
    }

    public void updatePlayerContext(String sessionId, String playerName, String playerUuid) {
        ClientContext ctx = contexts.computeIfAbsent(sessionId, k -> new ClientContext("", "", "", "", "", "", ""));
        ctx = new ClientContext(playerName, playerUuid, ctx.clientVersion(),
            ctx.worldName(), ctx.dimension(), ctx.gameTime(), ctx.clientModPack());
        contexts.put(sessionId, ctx);
    }

    public void updateClientContext(String sessionId, String clientVersion, String modPack) {
        ClientContext ctx = contexts.computeIfAbsent(sessionId, k -> new ClientContext("", "", "", "", "", "", ""));
        ctx = new ClientContext(ctx.playerName(), ctx.playerUuid(), clientVersion,
            ctx.worldName(), ctx.dimension(), ctx.gameTime(), modPack);
        contexts.put(sessionId, ctx);
    }

    public ClientContext getContext(String sessionId) {
        // Unknown sessions get a fresh empty context that is not stored.
        return contexts.getOrDefault(sessionId, new ClientContext("", "", "", "", "", "", ""));
    }

    public void addContextSource(String sessionId, ContextSource source) {
        sessionContexts.computeIfAbsent(sessionId, k -> new ArrayList<>()).add(source);
        List<ContextSource> list = sessionContexts.get(sessionId);
        // Keeps only the newest entries: with a limit of 100, the 101st addition drops the oldest
        // and leaves the last 100 in order.
        if (list.size() > maxContextEntries) {
            sessionContexts.put(sessionId, new ArrayList<>(list.subList(list.size() - maxContextEntries, list.size())));
        }
    }

    public List<ContextSource> getContextSources(String sessionId) {
        // Returns an unmodifiable copy, so later additions do not show up in it.
        return List.copyOf(sessionContexts.getOrDefault(sessionId, List.of()));
    }

    public Map<String, String> buildContextMap(String sessionId) {
        ClientContext ctx = getContext(sessionId);
        // Insertion order fixes the key order that buildContextString uses.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("player_name", ctx.playerName());
        map.put("player_uuid", ctx.playerUuid());
        map.put("world_name", ctx.worldName());
        map.put("dimension", ctx.dimension());
        map.put("game_time", ctx.gameTime());
        map.put("client_version", ctx.clientVersion());
        map.put("mod_pack", ctx.clientModPack());
        return map;
    }

    public String buildContextString(String sessionId) {
        Map<String, String> map = buildContextMap(sessionId);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Empty fields are skipped, so a context with only a player name yields the single
            // line player_name=<name>.
            if (!entry.getValue().isEmpty()) {
                sb.append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
            }
        }
        return sb.toString();
    }

    public void clearSession(String sessionId) {
        contexts.remove(sessionId);
        sessionContexts.remove(sessionId);
    }

    public void setMaxContextEntries(int max) { this.maxContextEntries = max; }
    /**
     * Counts sessions that have a ClientContext; sessions that only have sources are not included.
     */
    public int contextCount() { return contexts.size(); }

    public void clear() {
        contexts.clear();
        sessionContexts.clear();
    }

    public record ClientContext(
        String playerName,
        String playerUuid,
        String clientVersion,
        String worldName,
        String dimension,
        String gameTime,
        String clientModPack
    ) {}
}
