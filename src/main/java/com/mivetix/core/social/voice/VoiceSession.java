/*
 * Tracks one voice session for a channel. Participants live in a concurrent map keyed by user ID,
 * while the state, audio policy and device settings are replaced through setters. Participants are
 * immutable, so mute and deafen changes rebuild the entry and put it back. The session ID is a
 * random UUID generated at construction.
 */
package com.mivetix.core.social.voice;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class VoiceSession {
    private final String sessionId;
    private final String channelId;
    private final Map<String, VoiceParticipant> participants = new ConcurrentHashMap<>();
    private SessionState state = SessionState.CREATED;
    private AudioPolicy policy = AudioPolicy.DEFAULT;
    private DeviceConfig deviceConfig = DeviceConfig.DEFAULT;
    private final Instant created;

    public VoiceSession(String channelId) {
        this.sessionId = UUID.randomUUID().toString();
        this.channelId = channelId;
        this.created = Instant.now();
    }

    public String sessionId() { return sessionId; }
    public String channelId() { return channelId; }
    public SessionState state() { return state; }
    /**
     * Any state can be set at any time; this class enforces no order of transitions.
     */
    public void setState(SessionState s) { this.state = s; }
    public AudioPolicy policy() { return policy; }
    public void setPolicy(AudioPolicy p) { this.policy = p; }
    public DeviceConfig deviceConfig() { return deviceConfig; }
    public void setDeviceConfig(DeviceConfig d) { this.deviceConfig = d; }
    public Instant created() { return created; }

    public boolean addParticipant(VoiceParticipant participant) {
        // putIfAbsent leaves an existing participant untouched, so a second join by the same user
        // returns false and keeps their current mute and deafen flags.
        return participants.putIfAbsent(participant.userId(), participant) == null;
    }

    public void removeParticipant(String userId) {
        participants.remove(userId);
    }

    public VoiceParticipant getParticipant(String userId) {
        return participants.get(userId);
    }

    public List<VoiceParticipant> getParticipants() {
        // Snapshot copy, so later joins or leaves do not alter the returned list.
        return List.copyOf(participants.values());
    }

    public boolean hasParticipant(String userId) {
        return participants.containsKey(userId);
    }

    public int participantCount() { return participants.size(); }
    public boolean isEmpty() { return participants.isEmpty(); }

    public void muteParticipant(String userId) {
        VoiceParticipant p = participants.get(userId);
        // A user who is not in the session is ignored rather than added.
        if (p != null) participants.put(userId, p.withMuted(true));
    }

    public void unmuteParticipant(String userId) {
        VoiceParticipant p = participants.get(userId);
        if (p != null) participants.put(userId, p.withMuted(false));
    }

    public void deafenParticipant(String userId) {
        VoiceParticipant p = participants.get(userId);
        if (p != null) participants.put(userId, p.withDeafened(true));
    }

    public void undeafenParticipant(String userId) {
        VoiceParticipant p = participants.get(userId);
        if (p != null) participants.put(userId, p.withDeafened(false));
    }
}
