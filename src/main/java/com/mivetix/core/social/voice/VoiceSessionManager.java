/*
 * Owns every active voice session in a concurrent map keyed by session ID. Joining adds a new
 * participant with all flags off. Leaving removes the participant, and once nobody is left the
 * session is terminated, which marks it TERMINATED and drops it from the map.
 */
package com.mivetix.core.social.voice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VoiceSessionManager {
    private static final Logger log = LoggerFactory.getLogger(VoiceSessionManager.class);

    private final Map<String, VoiceSession> sessions = new ConcurrentHashMap<>();

    public VoiceSession createSession(String channelId) {
        VoiceSession session = new VoiceSession(channelId);
        sessions.put(session.sessionId(), session);
        log.info("Voice session created for channel: {}", channelId);
        return session;
    }

    public VoiceSession getSession(String sessionId) {
        return sessions.get(sessionId);
    }

    public VoiceSession findSessionByChannel(String channelId) {
        // Linear scan that returns the first session on the channel, or null. Creation does not
        // stop two sessions from sharing a channel, and in that case the result follows map
        // iteration order.
        return sessions.values().stream()
            .filter(s -> s.channelId().equals(channelId))
            .findFirst()
            .orElse(null);
    }

    public void terminateSession(String sessionId) {
        VoiceSession session = sessions.get(sessionId);
        if (session != null) {
            // The state is marked before removal, so any code still holding this session object
            // sees TERMINATED once it is gone from the map.
            session.setState(SessionState.TERMINATED);
            sessions.remove(sessionId);
            log.info("Voice session terminated: {}", sessionId);
        }
    }

    public List<VoiceSession> listSessions() {
        return List.copyOf(sessions.values());
    }

    public int count() { return sessions.size(); }

    public void clear() {
        sessions.clear();
    }

    public boolean joinSession(String sessionId, String userId, String displayName) {
        VoiceSession session = sessions.get(sessionId);
        if (session == null) {
            log.warn("Session not found: {}", sessionId);
            return false;
        }
        // Returns false when the user is already in the session, because addParticipant keeps the
        // existing entry.
        boolean result = session.addParticipant(new VoiceParticipant(userId, displayName, false, false, false));
        if (result) {
            log.info("{} joined voice session: {}", displayName, sessionId);
        }
        return result;
    }

    public void leaveSession(String sessionId, String userId) {
        VoiceSession session = sessions.get(sessionId);
        if (session != null) {
            session.removeParticipant(userId);
            log.info("{} left voice session: {}", userId, sessionId);
            // Any leave call, even one for a user who is not present, terminates a session that is
            // already empty.
            if (session.isEmpty()) {
                terminateSession(sessionId);
            }
        }
    }
}
