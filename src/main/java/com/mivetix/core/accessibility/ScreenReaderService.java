/*
 * Tracks screen reader state: a speaking flag, a config map of speech rate, volume and voice, and
 * a list of accepted voice names. speak only turns the flag on, counts an action in the shared
 * diagnostics and logs the text. The flag stays on until stopSpeaking clears it. The rate and
 * volume setters clamp their input, and setVoice rejects names outside the list.
 */
package com.mivetix.core.accessibility;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class ScreenReaderService {
    private static final Logger log = LoggerFactory.getLogger(ScreenReaderService.class);
    private final AtomicBoolean speaking = new AtomicBoolean(false);
    private final ConcurrentHashMap<String, Object> config = new ConcurrentHashMap<>();
    /**
     * getSupportedVoices hands out a List.copyOf snapshot, so callers cannot change this list
     * through it.
     */
    private final List<String> supportedVoices = new ArrayList<>(List.of("default", "female", "male", "high-pitch", "low-pitch"));
    /**
     * Supplied by the constructor; AccessibilityManager passes its own instance, so actions
     * counted here appear in its report.
     */
    private final AccessibilityDiagnostics diagnostics;

    public ScreenReaderService(AccessibilityDiagnostics diagnostics) {
        this.diagnostics = diagnostics;
        config.put("speechRate", 1.0);
        config.put("speechVolume", 1.0);
        config.put("voice", "default");
    }

    /** Speak the given text aloud. */
    public void speak(String text) {
        // Null, empty or whitespace-only text only logs a warning: the flag is not set and no
        // action is counted.
        if (text != null && !text.isBlank()) {
            speaking.set(true);
            diagnostics.recordScreenReaderAction();
            log.info("Speaking: {}", text);
        } else {
            log.warn("Cannot speak empty text");
        }
    }

    /** Stop current speech. */
    public void stopSpeaking() {
        speaking.set(false);
        log.info("Speech stopped");
    }

    /** Check if currently speaking. */
    public boolean isSpeaking() { return speaking.get(); }

    /** Set the speech rate (0.1 - 3.0). */
    public void setSpeechRate(double rate) {
        // For example, 5.0 is stored as 3.0 and 0.0 as 0.1; the log shows the requested rate, not
        // the stored one.
        config.put("speechRate", Math.max(0.1, Math.min(3.0, rate)));
        log.info("Speech rate set to {}", rate);
    }

    /** Get current speech rate. */
    public double getSpeechRate() { return (double) config.getOrDefault("speechRate", 1.0); }

    /** Set the speech volume (0.0 - 1.0). */
    public void setSpeechVolume(double volume) {
        // For example, 1.5 is stored as 1.0 and -0.2 as 0.0.
        config.put("speechVolume", Math.max(0.0, Math.min(1.0, volume)));
        log.info("Speech volume set to {}", volume);
    }

    /** Get current speech volume. */
    public double getSpeechVolume() { return (double) config.getOrDefault("speechVolume", 1.0); }

    /** Get list of supported voice names. */
    public List<String> getSupportedVoices() { return List.copyOf(supportedVoices); }

    /** Set the voice to use for TTS. */
    public void setVoice(String voiceName) {
        // An unknown name keeps the previously selected voice.
        if (supportedVoices.contains(voiceName)) {
            config.put("voice", voiceName);
            log.info("Voice set to {}", voiceName);
        } else {
            log.warn("Voice {} not supported", voiceName);
        }
    }

    /** Get the currently selected voice. */
    public String getVoice() { return (String) config.getOrDefault("voice", "default"); }
}
