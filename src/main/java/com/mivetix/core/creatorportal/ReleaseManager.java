/*
 * Tracks releases in an in-memory concurrent map keyed by random UUID strings, moving each through
 * status strings. createRelease stores a draft with publishedAt 0, publish replaces it with a
 * published copy stamped with the current time, and deprecate replaces it with a deprecated copy.
 * Each status change builds a new immutable record rather than mutating one.
 */
package com.mivetix.core.creatorportal;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class ReleaseManager {
    private static final Logger log = LoggerFactory.getLogger(ReleaseManager.class);
    private final Map<String, ReleaseRecord> releases = new ConcurrentHashMap<>();

    public ReleaseRecord createRelease(String projectId, String version, String changelog) {
        String id = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        ReleaseRecord record = new ReleaseRecord(id, projectId, version, changelog, "draft", now, 0);
        releases.put(id, record);
        log.info("Release created: {} for project {}", id, projectId);
        return record;
    }

    /**
     * Any stored release can be published whatever its status, and a repeat call overwrites
     * publishedAt with the new time.
     */
    public boolean publish(String releaseId) {
        ReleaseRecord r = releases.get(releaseId);
        if (r == null) return false;
        long now = System.currentTimeMillis();
        releases.put(releaseId, new ReleaseRecord(r.id(), r.projectId(), r.version(),
                r.changelog(), "published", r.createdAt(), now));
        log.info("Release published: {}", releaseId);
        return true;
    }

    public ReleaseRecord getRelease(String releaseId) {
        return releases.get(releaseId);
    }

    public List<ReleaseRecord> getProjectReleases(String projectId) {
        return releases.values().stream()
                .filter(r -> r.projectId().equals(projectId))
                .collect(Collectors.toList());
    }

    /**
     * Keeps publishedAt as it was, so a deprecated draft still shows 0.
     */
    public boolean deprecate(String releaseId) {
        ReleaseRecord r = releases.get(releaseId);
        if (r == null) return false;
        releases.put(releaseId, new ReleaseRecord(r.id(), r.projectId(), r.version(),
                r.changelog(), "deprecated", r.createdAt(), r.publishedAt()));
        log.info("Release deprecated: {}", releaseId);
        return true;
    }
}
