package com.mivetix.api.cloud;

/** Cloud sync settings; {@code authToken} is never null. */
public record CloudConfig(boolean enabled, boolean autoSync, long syncIntervalMs, String authToken) {
    public CloudConfig {
        authToken = authToken == null ? "" : authToken;
    }

    /** Sync switched off, with no token. */
    public static CloudConfig disabled() {
        return new CloudConfig(false, false, 0, "");
    }

    public boolean isEnabled() { return enabled; }
}
