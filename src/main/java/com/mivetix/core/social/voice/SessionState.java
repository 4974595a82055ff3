/*
 * Lifecycle states of a voice session, which starts in CREATED.
 */
package com.mivetix.core.social.voice;

public enum SessionState {
    CREATED, CONNECTING, CONNECTED, RECONNECTING, DISCONNECTED, TERMINATED
}
