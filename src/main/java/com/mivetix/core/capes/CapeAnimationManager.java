/*
 * Keeps two separate per-cape maps, one for the animation type and one for its speed, keyed by
 * cape ID. Setting a type seeds a speed of 1.0 only when none is stored, while speeds can also be
 * set on their own, so a cape may have a speed without being animated. A null cape ID makes every
 * method do nothing or give an empty answer.
 */
package com.mivetix.core.capes;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Tracks animation types and speeds per cape.
 */
public class CapeAnimationManager {

    private static final Logger log = LoggerFactory.getLogger(CapeAnimationManager.class);

    private final ConcurrentMap<String, String> animations = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, Double> speeds = new ConcurrentHashMap<>();

    public void setAnimation(String capeId, String animationType) {
        if (capeId == null) {
            return;
        }
        if (animationType == null) {
            // A null type clears only the type; any stored speed stays, so a later setAnimation
            // keeps that speed instead of seeding 1.0 again.
            animations.remove(capeId);
        } else {
            animations.put(capeId, animationType);
            // Default speed if not already set
            speeds.putIfAbsent(capeId, 1.0);
        }
        log.debug("Animation set for cape {}: {}", capeId, animationType);
    }

    public String getAnimation(String capeId) {
        if (capeId == null) {
            return null;
        }
        return animations.get(capeId);
    }

    public boolean isAnimated(String capeId) {
        if (capeId == null) {
            return false;
        }
        return animations.containsKey(capeId);
    }

    public double animationSpeed(String capeId) {
        if (capeId == null) {
            return 0.0;
        }
        // A cape with no stored speed reports 0.0, not the 1.0 that setAnimation seeds.
        return speeds.getOrDefault(capeId, 0.0);
    }

    public void setAnimationSpeed(String capeId, double speed) {
        if (capeId == null) {
            return;
        }
        speeds.put(capeId, speed);
        log.debug("Animation speed set for cape {}: {}", capeId, speed);
    }

    public void removeAnimation(String capeId) {
        if (capeId == null) {
            return;
        }
        animations.remove(capeId);
        speeds.remove(capeId);
        log.debug("Animation removed for cape {}", capeId);
    }
}
