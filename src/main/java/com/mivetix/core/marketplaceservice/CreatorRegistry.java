/*
 * Registers marketplace creators once per id and answers whether a creator is verified, which the
 * manager uses to decide who may publish. A counter tracks successful registrations.
 */
package com.mivetix.core.marketplaceservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

public class CreatorRegistry {

    private static final Logger log = LoggerFactory.getLogger(CreatorRegistry.class);

    private final ConcurrentMap<String, CreatorProfile> creators = new ConcurrentHashMap<>();
    private final AtomicInteger counter = new AtomicInteger();

    public boolean register(String creatorId, String name, boolean verified) {
        if (creatorId == null || name == null) {
            return false;
        }
        // The registration time is taken from the system clock here, not from the caller.
        CreatorProfile profile = new CreatorProfile(creatorId, name, verified, System.currentTimeMillis());
        // A second registration with the same id returns false and keeps the earlier profile,
        // including its verified flag.
        if (creators.putIfAbsent(creatorId, profile) == null) {
            counter.incrementAndGet();
            log.info("Creator registered: {} ({})", creatorId, name);
            return true;
        }
        return false;
    }

    public CreatorProfile get(String creatorId) {
        if (creatorId == null) {
            return null;
        }
        return creators.get(creatorId);
    }

    public boolean isVerified(String creatorId) {
        if (creatorId == null) {
            return false;
        }
        CreatorProfile profile = creators.get(creatorId);
        // Unknown creators count as unverified.
        return profile != null && profile.verified();
    }

    public List<CreatorProfile> getCreators() {
        // Returns an unmodifiable snapshot, so later registrations do not show up in it.
        return List.copyOf(creators.values());
    }

    public int count() {
        return counter.get();
    }
}
