package com.mivetix.core.release;

import java.time.Instant;
import java.util.List;
import java.util.Map;

/** A release manifest with signature. */
public record ReleaseManifest(String id, VersionInfo version, ReleaseChannel channel,
                               Instant releaseDate, List<String> artifacts, String signature,
                               Map<String, String> metadata, boolean verified) {}
