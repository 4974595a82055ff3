/*
 * Voice capture settings. Push-to-talk uses a zero activation threshold, and the default uses 0.3
 * with push-to-talk off.
 */
package com.mivetix.core.social.voice;

public record AudioPolicy(
    boolean pushToTalk,
    float activationThreshold,
    boolean noiseReduction,
    boolean echoCancellation
) {
    public static final AudioPolicy DEFAULT = new AudioPolicy(false, 0.3f, true, true);
    public static final AudioPolicy PUSH_TO_TALK = new AudioPolicy(true, 0.0f, true, true);
}
