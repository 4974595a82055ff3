/*
 * Links each instance id to at most one hero, one mod and one shader profile id, held in three
 * independent concurrent maps. Linking again replaces the previous value, and the getters return
 * null when no link exists. copyProfiles lets a duplicated instance inherit the source's links,
 * and InstanceRegistry reads the hero link each time it returns an instance.
 */
package com.mivetix.core.instancemanager;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.ConcurrentHashMap;

public final class ProfileResolver {
    private static final Logger log = LoggerFactory.getLogger(ProfileResolver.class);

    private final ConcurrentHashMap<String, String> heroProfiles = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, String> modProfiles = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, String> shaderProfiles = new ConcurrentHashMap<>();

    public void linkHeroProfile(String instanceId, String heroProfileId) {
        // Null arguments are ignored without notice, so no link ever maps to null; the mod and
        // shader link methods follow the same rule.
        if (instanceId == null || heroProfileId == null) return;
        heroProfiles.put(instanceId, heroProfileId);
        log.info("Linked hero profile {} to instance {}", heroProfileId, instanceId);
    }

    public String getLinkedProfile(String instanceId) {
        if (instanceId == null) return null;
        return heroProfiles.get(instanceId);
    }

    public void linkModProfile(String instanceId, String modProfileId) {
        if (instanceId == null || modProfileId == null) return;
        modProfiles.put(instanceId, modProfileId);
        log.info("Linked mod profile {} to instance {}", modProfileId, instanceId);
    }

    public String getModProfile(String instanceId) {
        if (instanceId == null) return null;
        return modProfiles.get(instanceId);
    }

    public void linkShaderProfile(String instanceId, String shaderProfileId) {
        if (instanceId == null || shaderProfileId == null) return;
        shaderProfiles.put(instanceId, shaderProfileId);
        log.info("Linked shader profile {} to instance {}", shaderProfileId, instanceId);
    }

    public String getShaderProfile(String instanceId) {
        if (instanceId == null) return null;
        return shaderProfiles.get(instanceId);
    }

    /**
     * Copies each of the three links separately, and only when the source has one. A link the
     * source lacks leaves any existing link on the target unchanged.
     */
    public void copyProfiles(String sourceInstanceId, String targetInstanceId) {
        if (sourceInstanceId == null || targetInstanceId == null) return;
        // Each get and put is atomic on its own, but the three copies together are not. A link
        // made on the source at the same time can therefore show up for some kinds and not others.
        String hero = heroProfiles.get(sourceInstanceId);
        if (hero != null) heroProfiles.put(targetInstanceId, hero);
        String mod = modProfiles.get(sourceInstanceId);
        if (mod != null) modProfiles.put(targetInstanceId, mod);
        String shader = shaderProfiles.get(sourceInstanceId);
        if (shader != null) shaderProfiles.put(targetInstanceId, shader);
        log.info("Copied profiles from {} to {}", sourceInstanceId, targetInstanceId);
    }
}
