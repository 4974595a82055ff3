/*
 * Checks the PvP manager's per-player profiles. getProfile looks up without creating, while
 * getOrCreateProfile creates a profile once with the default config. Config, combat sessions and
 * training metrics are kept in the PvpStore that the registry also exposes. Profiles are shared
 * service state, so each test uses its own pvp-t user id.
 */
package com.mivetix.core.pvp;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.time.Instant;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

class PvpManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static PvpManager pvp() { return Hero.services().resolve(PvpManager.class); }

    /**
     * Builds a one-minute session whose id ends in the hit count. Only accuracy is checked, so the
     * other numbers stay fixed.
     */
    private static CombatSession session(int hits, int misses) {
        return new CombatSession("pvp-t-s" + hits, Instant.EPOCH, Instant.EPOCH.plusSeconds(60), hits, misses, 8.5, 3.0, null);
    }

    @Test
    void profilesAreCreatedOnceAndStored() {
        PvpManager m = pvp();
        // getProfile does not create a profile. getOrCreateProfile creates it once, then returns
        // that same instance, which is also the object held in the store.
        assertNull(m.getProfile("pvp-t-u1"));
        PvpProfile p = m.getOrCreateProfile("pvp-t-u1");
        assertEquals(PvpConfig.DEFAULT, p.config());
        assertSame(p, m.getOrCreateProfile("pvp-t-u1"));
        assertSame(p, Hero.services().resolve(PvpStore.class).get("pvp-t-u1"));
    }

    @Test
    void configSessionsAndMetricsAreKept() {
        PvpManager m = pvp();
        PvpConfig training = new PvpConfig(false, true, true, true, true, true, true, true);
        // pvp-t-u2 has no profile before these calls, yet getProfile finds one afterwards, so
        // updating config or recording creates the profile.
        m.updateConfig("pvp-t-u2", training);
        m.recordSession("pvp-t-u2", session(30, 10));
        m.recordSession("pvp-t-u2", session(0, 0));
        m.recordMetric("pvp-t-u2", new TrainingMetric("cps", 12.5, "cps", 1L));
        m.recordMetric("pvp-t-u2", new TrainingMetric("reach", 3.1, "blocks", 2L));
        PvpProfile p = m.getProfile("pvp-t-u2");
        assertEquals(training, p.config());
        // Accuracy is hits over hits plus misses: 30/(30+10) = 0.75, and a session with no swings
        // gives 0.0. Sessions and metrics keep insertion order.
        assertEquals(List.of(0.75, 0.0), p.sessions().stream().map(CombatSession::accuracy).toList());
        assertEquals(List.of("cps", "reach"), p.metrics().stream().map(TrainingMetric::name).toList());
    }
}
