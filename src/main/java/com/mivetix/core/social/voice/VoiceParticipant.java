/*
 * Immutable voice participant state. Each with-method returns a copy that differs in one flag, so
 * the session must store that copy for the change to last.
 */
package com.mivetix.core.social.voice;

public record VoiceParticipant(
    String userId,
    String displayName,
    boolean muted,
    boolean deafened,
    boolean speaking
) {
    public VoiceParticipant withMuted(boolean m) {
        return new VoiceParticipant(userId, displayName, m, deafened, speaking);
    }
    public VoiceParticipant withDeafened(boolean d) {
        return new VoiceParticipant(userId, displayName, muted, d, speaking);
    }
    public VoiceParticipant withSpeaking(boolean s) {
        return new VoiceParticipant(userId, displayName, muted, deafened, s);
    }
}
