/*
 * Immutable set of on/off switches for PvP visual aids, training tools and analytics recording.
 */
package com.mivetix.core.pvp;

/** PvP visual configuration. */
public record PvpConfig(boolean showCrosshair, boolean showHitFeedback, boolean showDamageIndicators,
                        boolean showCps, boolean showReach, boolean showHotbarImprovements,
                        boolean enableTrainingTools, boolean recordAnalytics) {
    /**
     * Every visual aid is on, while training tools and analytics recording are off; newly created
     * profiles start with this.
     */
    public static final PvpConfig DEFAULT = new PvpConfig(true, true, true, true, true, true, false, false);
}
