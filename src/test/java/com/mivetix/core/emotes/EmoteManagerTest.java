/*
 * Drives the emote system through EmoteManager and the sub-managers it exposes. Loading creates an
 * animation clip and a timeline, and playback follows play, pause, resume and stop.
 * NetworkSyncManager keeps broadcasts per player, EmoteLibrary holds built-in and custom
 * definitions, and TimelineManager keeps keyframes in time order. The last test checks that the
 * diagnostic report counts only successful loads and plays. All tests share one manager resolved
 * after HeroBootstrap.start(), so ids carry an emo- prefix and counts are read as differences.
 */
package com.mivetix.core.emotes;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class EmoteManagerTest {

    private static EmoteManager emotes;

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
        emotes = Hero.services().resolve(EmoteManager.class);
    }

    @Test
    void loadMakesAClipAndATimeline() {
        int timelines = emotes.timelineManager().timelineCount();
        AnimationManager.AnimationClip clip = emotes.loadEmote("emo-wave", "gltf");
        // The clip length is derived from the id: Math.abs(hashCode % 5000) lies between 0 and
        // 4999, so durations fall between 1000 and 5999.
        assertEquals(1000 + Math.abs("emo-wave".hashCode() % 5000), clip.duration());
        assertTrue(emotes.animationManager().isLoaded("emo-wave"));
        assertEquals(timelines + 1, emotes.timelineManager().timelineCount());
        // A null emote id or a null format is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> emotes.loadEmote(null, "gltf"));
        assertThrows(IllegalArgumentException.class, () -> emotes.loadEmote("emo-x", null));
    }

    @Test
    void playbackPausesAndResumesOnlyLoadedEmotes() {
        PlaybackManager playback = emotes.playbackManager();
        emotes.loadEmote("emo-play", "fbx");
        assertTrue(emotes.playEmote("emo-play"));
        assertTrue(playback.isPlaying("emo-play"));
        assertTrue(emotes.pauseEmote("emo-play"));
        assertFalse(playback.isPlaying("emo-play"));
        // Pausing removes the emote from the active set, and resuming puts it back.
        assertFalse(playback.activePlaybacks().contains("emo-play"));
        assertTrue(emotes.resumeEmote("emo-play"));
        // A second resume fails because the emote is already playing; after stop, both stop and
        // pause fail.
        assertFalse(emotes.resumeEmote("emo-play"));
        assertTrue(playback.activePlaybacks().contains("emo-play"));
        assertTrue(emotes.stopEmote("emo-play"));
        assertFalse(emotes.stopEmote("emo-play"));
        assertFalse(emotes.pauseEmote("emo-play"));
        assertFalse(emotes.playEmote("emo-not-loaded"));
    }

    @Test
    void broadcastKeepsEachPlayersHistory() {
        NetworkSyncManager sync = emotes.networkSyncManager();
        emotes.broadcastEmote("emo-p1", "wave", 0);
        emotes.broadcastEmote("emo-p1", "dance", 10);
        assertEquals(List.of(new NetworkSyncManager.ReceivedEmote("emo-p1", "wave", 0),
                new NetworkSyncManager.ReceivedEmote("emo-p1", "dance", 10)), sync.receivedEmotes("emo-p1"));
        assertEquals(List.of(), sync.receivedEmotes("emo-p2"));
        int total = sync.totalReceived();
        // A broadcast with a null player or a null emote is dropped without adding to the received
        // total.
        emotes.broadcastEmote(null, "wave", 0);
        emotes.broadcastEmote("emo-p1", null, 0);
        assertEquals(total, sync.totalReceived());
        sync.clearHistory("emo-p1");
        assertEquals(List.of(), sync.receivedEmotes("emo-p1"));
    }

    @Test
    void libraryFindsBuiltinsAndRegistersCustomEmotes() {
        EmoteLibrary library = emotes.emoteLibrary();
        // Ids are sorted before the comparison, so the check does not depend on the order the
        // library returns them in.
        assertEquals(List.of("salute", "wave"), library.findByCategory("GREETING").stream()
                .map(EmoteLibrary.EmoteDefinition::id).sorted().toList());
        assertEquals(List.of("point", "salute", "wave"), library.search("hand").stream()
                .map(EmoteLibrary.EmoteDefinition::id).sorted().toList());
        assertTrue(library.register(new EmoteLibrary.EmoteDefinition("emo-flip", "Backflip", "emo-tricks", 3000, List.of("jump"))));
        assertEquals("Backflip", library.get("emo-flip").name());
        assertTrue(library.availableEmotes().contains("emo-flip"));
        assertFalse(library.register(null));
    }

    @Test
    void timelinesTakeSortedKeyframes() {
        TimelineManager timelines = emotes.timelineManager();
        TimelineManager.AnimationTimeline t = timelines.createTimeline("emo-tl", 2000);
        assertTrue(timelines.addKeyframe(t.id(), 500, Map.of("arm", 1)));
        // Keyframes added out of order come back sorted by time, with 100 before 500.
        assertTrue(timelines.addKeyframe(t.id(), 100, Map.of("arm", 0)));
        assertEquals(List.of(100, 500), timelines.getKeyframes(t.id()).stream().map(TimelineManager.Keyframe::time).toList());
        assertFalse(timelines.addKeyframe("emo-no-such-timeline", 0, Map.of()));
        assertTrue(timelines.removeTimeline(t.id()));
        // A removed timeline yields an empty keyframe list rather than null.
        assertEquals(List.of(), timelines.getKeyframes(t.id()));
    }

    @Test
    void reportCountsLoadsPlaysAndSyncs() {
        EmoteDiagnostics.EmoteReport before = emotes.getDiagnosticReport();
        emotes.loadEmote("emo-rep", "gltf");
        emotes.playEmote("emo-rep");
        // Playing an emote that was never loaded does not count as a play, so plays grow by only
        // one.
        emotes.playEmote("emo-rep-not-loaded");
        emotes.broadcastEmote("emo-p3", "emo-rep", 0);
        EmoteDiagnostics.EmoteReport after = emotes.getDiagnosticReport();
        assertEquals(before.totalLoads() + 1, after.totalLoads());
        assertEquals(before.totalPlays() + 1, after.totalPlays());
        assertEquals(before.totalSyncs() + 1, after.totalSyncs());
    }
}
