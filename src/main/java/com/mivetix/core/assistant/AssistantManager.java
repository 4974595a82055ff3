/*
 * Wraps AssistantEngine to start sessions and attach context sources and recommendations to them.
 * Sessions are immutable records, so each update fetches the current session, builds a new one
 * with the item appended and swaps it in through replaceSession. Unknown session ids are
 * tolerated: updates are skipped, and lookups return null or an empty list.
 */
package com.mivetix.core.assistant;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.List;
import java.util.UUID;

public class AssistantManager {
    private static final Logger log = LoggerFactory.getLogger(AssistantManager.class);
    private final AssistantEngine engine;

    public AssistantManager(AssistantEngine engine) { this.engine = engine; }

    public AssistantSession startSession(String userId, AssistanceMode mode) {
        AssistantSession session = engine.createSession(userId, mode);
        log.info("Assistant session started for {} in mode {}", userId, mode);
        return session;
    }

    public void addContext(String sessionId, String sourceType, String data) {
        AssistantSession session = engine.getSession(sessionId);
        if (session != null) {
            // Context ids are random UUIDs, and the timestamp is wall-clock milliseconds at the
            // time of the call.
            engine.replaceSession(session, session.addContext(new ContextSource(UUID.randomUUID().toString(), sourceType, data, System.currentTimeMillis())));
            log.info("Context added to session {}: {}", sessionId, sourceType);
        }
    }

    public Recommendation generateRecommendation(String sessionId, String title, String description, String reasoning, String category) {
        AssistantSession session = engine.getSession(sessionId);
        // Returns null rather than throwing when the session does not exist, and nothing is
        // stored.
        if (session == null) return null;
        Recommendation rec = new Recommendation(UUID.randomUUID().toString(), title, description, reasoning, category, Instant.now());
        engine.replaceSession(session, session.addRecommendation(rec));
        log.info("Recommendation generated for session {}: {}", sessionId, title);
        return rec;
    }

    public List<Recommendation> getRecommendations(String sessionId) {
        AssistantSession session = engine.getSession(sessionId);
        return session == null ? List.of() : session.recommendations();
    }

    public AssistantSession getSession(String sessionId) { return engine.getSession(sessionId); }

    public List<AssistantSession> getUserSessions(String userId) { return engine.getUserSessions(userId); }
}
