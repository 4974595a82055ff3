/*
 * Holds assistant sessions in memory in a copy-on-write list, so reads iterate a stable copy while
 * each write copies the list. Lookups scan linearly, and getSession returns null when no id
 * matches.
 */
package com.mivetix.core.assistant;

import java.time.Instant;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class AssistantEngine {
    private final List<AssistantSession> sessions = new CopyOnWriteArrayList<>();

    public AssistantSession createSession(String userId, AssistanceMode mode) {
        AssistantSession session = new AssistantSession(UUID.randomUUID().toString(), userId, mode, List.of(), List.of(), Instant.now(), Instant.now());
        sessions.add(session);
        return session;
    }

    public AssistantSession getSession(String sessionId) {
        return sessions.stream().filter(s -> s.sessionId().equals(sessionId)).findFirst().orElse(null);
    }

    public List<AssistantSession> getUserSessions(String userId) {
        return sessions.stream().filter(s -> s.userId().equals(userId)).toList();
    }

    /**
     * Removes by record equality and then appends, so the updated session moves to the end; neu is
     * added even when old was not found.
     */
    public void replaceSession(AssistantSession old, AssistantSession neu) {
        sessions.remove(old);
        sessions.add(neu);
    }

    public void clear() { sessions.clear(); }

    public int count() { return sessions.size(); }
}
