/*
 * Stores user profiles by user id, with a secondary index from lowercased email to user id and an
 * atomic profile count. save inserts only new ids, update replaces the stored profile and moves
 * the index entry when the email changes, and delete removes both. Email lookups ignore case
 * because every index key is lowercased.
 */
package com.mivetix.core.userservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ProfileStore {

    private static final Logger log = LoggerFactory.getLogger(ProfileStore.class);
    private final ConcurrentMap<String, UserProfile> profiles = new ConcurrentHashMap<>();
    /**
     * Each lowercased email maps to one user id; saving a second profile with the same email
     * points the entry at the newer user.
     */
    private final ConcurrentMap<String, String> emailIndex = new ConcurrentHashMap<>();
    private final AtomicInteger counter = new AtomicInteger();

    public boolean save(UserProfile profile) {
        if (profile == null || profile.userId() == null) return false;
        // save never overwrites. For an existing id it returns false and leaves both the profile
        // and the index unchanged.
        if (profiles.putIfAbsent(profile.userId(), profile) == null) {
            counter.incrementAndGet();
            if (profile.email() != null) {
                emailIndex.put(profile.email().toLowerCase(), profile.userId());
            }
            log.info("Profile saved: {}", profile.userId());
            return true;
        }
        return false;
    }

    public UserProfile findById(String userId) {
        if (userId == null) return null;
        return profiles.get(userId);
    }

    /**
     * Lowercases the input before the index lookup, so mixed-case input matches, and then resolves
     * the id through the profile map.
     */
    public UserProfile findByEmail(String email) {
        if (email == null) return null;
        String userId = emailIndex.get(email.toLowerCase());
        return userId != null ? profiles.get(userId) : null;
    }

    public boolean update(String userId, UserProfile profile) {
        if (userId == null || profile == null) return false;
        UserProfile existing = profiles.get(userId);
        if (existing == null) return false;

        // Objects.equals is case-sensitive, so an email that changes only in letter case removes
        // and then re-adds the same lowercased key, which leaves the index as it was.
        if (!Objects.equals(existing.email(), profile.email())) {
            if (existing.email() != null) {
                emailIndex.remove(existing.email().toLowerCase());
            }
            if (profile.email() != null) {
                emailIndex.put(profile.email().toLowerCase(), userId);
            }
        }
        // Stores the new profile under the given userId, even if the profile's own userId field
        // differs.
        profiles.put(userId, profile);
        log.info("Profile updated: {}", userId);
        return true;
    }

    public boolean delete(String userId) {
        if (userId == null) return false;
        UserProfile removed = profiles.remove(userId);
        if (removed != null) {
            counter.decrementAndGet();
            if (removed.email() != null) {
                emailIndex.remove(removed.email().toLowerCase());
            }
            log.info("Profile deleted: {}", userId);
            return true;
        }
        return false;
    }

    public boolean exists(String userId) {
        if (userId == null) return false;
        return profiles.containsKey(userId);
    }

    public int count() {
        return counter.get();
    }
}
