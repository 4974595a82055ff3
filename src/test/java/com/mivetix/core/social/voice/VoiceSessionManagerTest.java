/*
 * Checks the VoiceSessionManager registry and the per-participant and audio state held by each
 * VoiceSession. Sessions start CREATED and can be found by session id or by channel. Termination,
 * whether explicit or caused by the last participant leaving, sets TERMINATED on the same object
 * and removes it from both lookups. Mute and deafen flags are toggled on the session and read back
 * through getParticipant records.
 */
package com.mivetix.core.social.voice;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class VoiceSessionManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static VoiceSessionManager manager() { return Hero.services().resolve(VoiceSessionManager.class); }

    @Test
    void sessionsAreCreatedFoundAndTerminated() {
        VoiceSessionManager manager = manager();
        VoiceSession a = manager.createSession("vc-ch1");
        VoiceSession b = manager.createSession("vc-ch2");
        assertEquals(SessionState.CREATED, a.state());
        // assertSame shows the manager returns the instance it created.
        assertSame(a, manager.getSession(a.sessionId()));
        assertSame(b, manager.findSessionByChannel("vc-ch2"));
        assertTrue(manager.listSessions().contains(a));
        manager.terminateSession(a.sessionId());
        // The test's own reference now shows TERMINATED, so termination changes that object rather
        // than replacing it.
        assertEquals(SessionState.TERMINATED, a.state());
        assertNull(manager.getSession(a.sessionId()));
        // The channel lookup is cleared together with the id lookup.
        assertNull(manager.findSessionByChannel("vc-ch1"));
    }

    @Test
    void lastLeaverEndsTheSession() {
        VoiceSessionManager manager = manager();
        VoiceSession s = manager.createSession("vc-join");
        assertTrue(manager.joinSession(s.sessionId(), "vc-u1", "Ann"));
        assertTrue(manager.joinSession(s.sessionId(), "vc-u2", "Bo"));
        // Joining twice is refused, and joining an unknown session is refused as well.
        assertFalse(manager.joinSession(s.sessionId(), "vc-u1", "Ann"));
        assertFalse(manager.joinSession("vc-none", "vc-u1", "Ann"));
        manager.leaveSession(s.sessionId(), "vc-u1");
        assertEquals(1, s.participantCount());
        // With one participant left, the session stays registered.
        assertSame(s, manager.getSession(s.sessionId()));
        manager.leaveSession(s.sessionId(), "vc-u2");
        // When the last participant leaves, the session terminates and is removed without any
        // explicit call.
        assertEquals(SessionState.TERMINATED, s.state());
        assertNull(manager.getSession(s.sessionId()));
    }

    @Test
    void participantAndAudioSettings() {
        VoiceSession s = manager().createSession("vc-settings");
        manager().joinSession(s.sessionId(), "vc-s1", "Ann");
        manager().joinSession(s.sessionId(), "vc-s2", "Bo");
        s.muteParticipant("vc-s1");
        s.deafenParticipant("vc-s1");
        assertTrue(s.getParticipant("vc-s1").muted());
        assertTrue(s.getParticipant("vc-s1").deafened());
        assertFalse(s.getParticipant("vc-s2").muted());
        s.unmuteParticipant("vc-s1");
        s.undeafenParticipant("vc-s1");
        // Record equality checks every field at once: after unmuting and undeafening, Ann's
        // participant matches a fresh one with all three flags false.
        assertEquals(new VoiceParticipant("vc-s1", "Ann", false, false, false), s.getParticipant("vc-s1"));
        // Muting an unknown participant does nothing, and no participant record is created.
        s.muteParticipant("vc-none");
        assertNull(s.getParticipant("vc-none"));
        s.setPolicy(AudioPolicy.PUSH_TO_TALK);
        s.setDeviceConfig(new DeviceConfig("mic2", "default", 0.5f, 1.0f));
        // Selecting PUSH_TO_TALK turns on that policy's pushToTalk flag.
        assertTrue(s.policy().pushToTalk());
        assertEquals("mic2", s.deviceConfig().inputDeviceId());
    }
}
