/*
 * Holds hero profiles in memory as immutable HeroProfile records keyed by hero id. Every field
 * change builds a whole new record from the current one through rebuildProfile, which stamps
 * updatedAt and stores the result. Lookups on an unknown id return null or empty collections.
 * Besides single-field setters, it offers substring search, a pipe-separated export and import of
 * the basic fields, cloning under a fresh id, and merging one profile's extended data into
 * another.
 */
package com.mivetix.core.accounts;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class ProfileManager {

    private static final Logger log = LoggerFactory.getLogger(ProfileManager.class);

    /**
     * One hero's profile holds identity fields and optional presentation fields (banner, biography
     * and accent color, which stay null until set). It also has four collections,
     * epoch-millisecond creation and update times, and a schema version.
     */
    public record HeroProfile(
            String heroId,
            String username,
            String displayName,
            String email,
            String avatar,
            boolean mfaEnabled,
            String bannerUrl,
            String biography,
            String accentColor,
            Map<String, String> privacySettings,
            Map<String, Long> statistics,
            List<String> badges,
            Map<String, String> extensionData,
            long createdAt,
            long updatedAt,
            int schemaVersion
    ) {
        /**
         * Null collections become empty and the rest are copied into unmodifiable ones, so a
         * record never exposes a mutable collection. The setters below therefore copy into a
         * HashMap or ArrayList before changing anything. Map.copyOf and List.copyOf throw on null
         * keys, values or elements.
         */
        public HeroProfile {
            privacySettings = privacySettings == null ? Map.of() : Map.copyOf(privacySettings);
            statistics = statistics == null ? Map.of() : Map.copyOf(statistics);
            badges = badges == null ? List.of() : List.copyOf(badges);
            extensionData = extensionData == null ? Map.of() : Map.copyOf(extensionData);
        }

        /**
         * Starts a profile at schema version 1 with no presentation fields, empty collections, and
         * createdAt equal to updatedAt.
         */
        public static HeroProfile create(String heroId, String username, String displayName, String email, String avatar, boolean mfaEnabled) {
            long now = Instant.now().toEpochMilli();
            return new HeroProfile(heroId, username, displayName, email, avatar, mfaEnabled,
                    null, null, null, Map.of(), Map.of(), List.of(), Map.of(), now, now, 1);
        }
    }

    private final Map<String, HeroProfile> profiles = new ConcurrentHashMap<>();

    /**
     * putIfAbsent makes the duplicate check and the insert one atomic step. Of two concurrent
     * creates for the same id, only one returns true.
     */
    public boolean createProfile(HeroProfile profile) {
        if (profile == null || profile.heroId() == null) return false;
        HeroProfile existing = profiles.putIfAbsent(profile.heroId(), profile);
        if (existing != null) return false;
        log.info("Profile created: {}", profile.heroId());
        return true;
    }

    public HeroProfile getProfile(String heroId) {
        return profiles.get(heroId);
    }

    /**
     * Replaces a profile only when one is already stored. Unknown ids and null arguments are
     * ignored without error. The given record is stored as is, including its updatedAt.
     */
    public void updateProfile(String heroId, HeroProfile profile) {
        if (heroId != null && profile != null && profiles.containsKey(heroId)) {
            profiles.put(heroId, profile);
            log.info("Profile updated: {}", heroId);
        }
    }

    public boolean deleteProfile(String heroId) {
        HeroProfile removed = profiles.remove(heroId);
        if (removed != null) {
            log.info("Profile deleted: {}", heroId);
            return true;
        }
        return false;
    }

    /**
     * Matches the query as a case-insensitive substring of username, display name or hero id; for
     * example, "ALI" matches the username "alice". A null or blank query returns an empty list
     * rather than every profile.
     */
    public List<HeroProfile> search(String query) {
        if (query == null || query.isBlank()) return List.of();
        String lower = query.toLowerCase();
        return profiles.values().stream()
                .filter(p -> p.username().toLowerCase().contains(lower)
                        || p.displayName().toLowerCase().contains(lower)
                        || p.heroId().toLowerCase().contains(lower))
                .collect(Collectors.toUnmodifiableList());
    }

    public int count() {
        return profiles.size();
    }

    public String getAvatar(String heroId) {
        HeroProfile profile = profiles.get(heroId);
        return profile == null ? null : profile.avatar();
    }

    public void setAvatar(String heroId, String avatarUrl) {
        rebuildProfile(heroId, (existing, now) -> new HeroProfile(
                existing.heroId(), existing.username(), existing.displayName(), existing.email(),
                avatarUrl, existing.mfaEnabled(), existing.bannerUrl(), existing.biography(),
                existing.accentColor(), existing.privacySettings(), existing.statistics(),
                existing.badges(), existing.extensionData(), existing.createdAt(), now, existing.schemaVersion()));
    }

    public void setBanner(String heroId, String bannerUrl) {
        rebuildProfile(heroId, (existing, now) -> new HeroProfile(
                existing.heroId(), existing.username(), existing.displayName(), existing.email(),
                existing.avatar(), existing.mfaEnabled(), bannerUrl, existing.biography(),
                existing.accentColor(), existing.privacySettings(), existing.statistics(),
                existing.badges(), existing.extensionData(), existing.createdAt(), now, existing.schemaVersion()));
        log.info("Banner set for hero {}: {}", heroId, bannerUrl);
    }

    public String getBanner(String heroId) {
        HeroProfile profile = profiles.get(heroId);
        return profile == null ? null : profile.bannerUrl();
    }

    public void setBiography(String heroId, String bio) {
        rebuildProfile(heroId, (existing, now) -> new HeroProfile(
                existing.heroId(), existing.username(), existing.displayName(), existing.email(),
                existing.avatar(), existing.mfaEnabled(), existing.bannerUrl(), bio,
                existing.accentColor(), existing.privacySettings(), existing.statistics(),
                existing.badges(), existing.extensionData(), existing.createdAt(), now, existing.schemaVersion()));
        log.info("Biography set for hero {}", heroId);
    }

    public String getBiography(String heroId) {
        HeroProfile profile = profiles.get(heroId);
        return profile == null ? null : profile.biography();
    }

    public void setAccentColor(String heroId, String color) {
        rebuildProfile(heroId, (existing, now) -> new HeroProfile(
                existing.heroId(), existing.username(), existing.displayName(), existing.email(),
                existing.avatar(), existing.mfaEnabled(), existing.bannerUrl(), existing.biography(),
                color, existing.privacySettings(), existing.statistics(),
                existing.badges(), existing.extensionData(), existing.createdAt(), now, existing.schemaVersion()));
        log.info("Accent color set for hero {}: {}", heroId, color);
    }

    public String getAccentColor(String heroId) {
        HeroProfile profile = profiles.get(heroId);
        return profile == null ? null : profile.accentColor();
    }

    /**
     * Copies the immutable settings into a HashMap and sets one key, overwriting any earlier
     * value. The constructor then freezes the result again.
     */
    public void setPrivacySetting(String heroId, String key, String value) {
        rebuildProfile(heroId, (existing, now) -> {
            Map<String, String> settings = new HashMap<>(existing.privacySettings());
            settings.put(key, value);
            return new HeroProfile(
                existing.heroId(), existing.username(), existing.displayName(), existing.email(),
                existing.avatar(), existing.mfaEnabled(), existing.bannerUrl(), existing.biography(),
                existing.accentColor(), settings, existing.statistics(),
                existing.badges(), existing.extensionData(), existing.createdAt(), now, existing.schemaVersion());
        });
    }

    /**
     * Returns the record's own unmodifiable map, so callers can read it but not change it.
     */
    public Map<String, String> getPrivacySettings(String heroId) {
        HeroProfile profile = profiles.get(heroId);
        return profile == null ? Map.of() : profile.privacySettings();
    }

    /**
     * Overwrites the statistic rather than adding to it: setting "wins" to 5 when it was 3 leaves
     * 5.
     */
    public void setStatistic(String heroId, String key, long value) {
        rebuildProfile(heroId, (existing, now) -> {
            Map<String, Long> stats = new HashMap<>(existing.statistics());
            stats.put(key, value);
            return new HeroProfile(
                existing.heroId(), existing.username(), existing.displayName(), existing.email(),
                existing.avatar(), existing.mfaEnabled(), existing.bannerUrl(), existing.biography(),
                existing.accentColor(), existing.privacySettings(), stats,
                existing.badges(), existing.extensionData(), existing.createdAt(), now, existing.schemaVersion());
        });
    }

    public Map<String, Long> getStatistics(String heroId) {
        HeroProfile profile = profiles.get(heroId);
        return profile == null ? Map.of() : profile.statistics();
    }

    /**
     * Appends even if the badge is already present, so duplicates are kept in insertion order.
     */
    public void addBadge(String heroId, String badge) {
        rebuildProfile(heroId, (existing, now) -> {
            List<String> badges = new ArrayList<>(existing.badges());
            badges.add(badge);
            return new HeroProfile(
                existing.heroId(), existing.username(), existing.displayName(), existing.email(),
                existing.avatar(), existing.mfaEnabled(), existing.bannerUrl(), existing.biography(),
                existing.accentColor(), existing.privacySettings(), existing.statistics(),
                badges, existing.extensionData(), existing.createdAt(), now, existing.schemaVersion());
        });
    }

    public List<String> getBadges(String heroId) {
        HeroProfile profile = profiles.get(heroId);
        return profile == null ? List.of() : profile.badges();
    }

    public void setExtensionData(String heroId, String key, String value) {
        rebuildProfile(heroId, (existing, now) -> {
            Map<String, String> data = new HashMap<>(existing.extensionData());
            data.put(key, value);
            return new HeroProfile(
                existing.heroId(), existing.username(), existing.displayName(), existing.email(),
                existing.avatar(), existing.mfaEnabled(), existing.bannerUrl(), existing.biography(),
                existing.accentColor(), existing.privacySettings(), existing.statistics(),
                existing.badges(), data, existing.createdAt(), now, existing.schemaVersion());
        });
    }

    public Map<String, String> getExtensionData(String heroId) {
        HeroProfile profile = profiles.get(heroId);
        return profile == null ? Map.of() : profile.extensionData();
    }

    /**
     * Writes heroId, username, displayName, email, avatar and mfaEnabled joined by '|', with a
     * null field written as the text null. Banner, biography, accent color, collections and
     * timestamps are not included.
     */
    public String exportProfile(String heroId) {
        HeroProfile profile = profiles.get(heroId);
        if (profile == null) return null;
        return heroId + "|" + profile.username() + "|" + profile.displayName() + "|" + profile.email() + "|" + profile.avatar() + "|" + profile.mfaEnabled();
    }

    /**
     * Rebuilds a basic profile from export text and stores it under the given heroId. It replaces
     * any existing profile and resets the extended fields, timestamps and schema version. The
     * first field is ignored in favour of the heroId argument.
     */
    public boolean importProfile(String heroId, String data) {
        if (heroId == null || data == null || data.isBlank()) return false;
        String[] parts = data.split("\\|");
        if (parts.length < 3) return false;
        String username = parts.length > 1 ? parts[1] : heroId;
        String displayName = parts.length > 2 ? parts[2] : username;
        String email = parts.length > 3 ? parts[3] : "";
        // The literal null that exportProfile writes for a missing avatar is turned back into a
        // null reference.
        String avatar = parts.length > 4 && !parts[4].equals("null") ? parts[4] : null;
        boolean mfa = parts.length > 5 && Boolean.parseBoolean(parts[5]);
        HeroProfile profile = HeroProfile.create(heroId, username, displayName, email, avatar, mfa);
        profiles.put(heroId, profile);
        log.info("Profile imported: {}", heroId);
        return true;
    }

    /**
     * Copies a profile under a new id made of the source id, "_clone_" and the first eight
     * characters of a random UUID. The clone's username gets a "_clone" suffix, both timestamps
     * are set to now and its schema version to 1. Returns null when the source is unknown.
     */
    public String cloneProfile(String heroId) {
        HeroProfile source = profiles.get(heroId);
        if (source == null) return null;
        String newId = heroId + "_clone_" + UUID.randomUUID().toString().substring(0, 8);
        HeroProfile clone = new HeroProfile(
                newId, source.username() + "_clone", source.displayName(),
                source.email(), source.avatar(), source.mfaEnabled(),
                source.bannerUrl(), source.biography(), source.accentColor(),
                source.privacySettings(), source.statistics(), source.badges(),
                source.extensionData(), Instant.now().toEpochMilli(), Instant.now().toEpochMilli(), 1);
        profiles.put(newId, clone);
        log.info("Profile cloned: {} -> {}", heroId, newId);
        return newId;
    }

    /**
     * Folds the source profile's extended data into the target and leaves the source stored and
     * unchanged. The target's identity fields are kept, and banner, biography and accent color
     * come from the source only where the target's value is null. Returns false if either profile
     * is missing.
     */
    public boolean mergeProfile(String targetId, String sourceId) {
        HeroProfile target = profiles.get(targetId);
        HeroProfile source = profiles.get(sourceId);
        if (target == null || source == null) return false;
        rebuildProfile(targetId, (existing, now) -> {
            Map<String, String> mergedPrivacy = new HashMap<>(existing.privacySettings());
            // putAll lets the source win on shared keys, here and for stats and extension data.
            // Target stats {wins=3} merged with source {wins=5, losses=1} give {wins=5, losses=1}.
            mergedPrivacy.putAll(source.privacySettings());
            Map<String, Long> mergedStats = new HashMap<>(existing.statistics());
            mergedStats.putAll(source.statistics());
            List<String> mergedBadges = new ArrayList<>(existing.badges());
            // Badges form an ordered union: the target's list first, then each source badge not
            // already present.
            for (String b : source.badges()) {
                if (!mergedBadges.contains(b)) mergedBadges.add(b);
            }
            Map<String, String> mergedExt = new HashMap<>(existing.extensionData());
            mergedExt.putAll(source.extensionData());
            // The result keeps the target's createdAt and takes the higher of the two schema
            // versions.
            return new HeroProfile(
                    existing.heroId(), existing.username(), existing.displayName(),
                    existing.email(), existing.avatar(), existing.mfaEnabled(),
                    existing.bannerUrl() != null ? existing.bannerUrl() : source.bannerUrl(),
                    existing.biography() != null ? existing.biography() : source.biography(),
                    existing.accentColor() != null ? existing.accentColor() : source.accentColor(),
                    Map.copyOf(mergedPrivacy), Map.copyOf(mergedStats),
                    List.copyOf(mergedBadges), Map.copyOf(mergedExt),
                    existing.createdAt(), now, Math.max(existing.schemaVersion(), source.schemaVersion()));
        });
        log.info("Profile merged: {} <- {}", targetId, sourceId);
        return true;
    }

    /**
     * Builds the replacement record from the current one and a timestamp that becomes its
     * updatedAt.
     */
    private interface ProfileUpdater {
        HeroProfile update(HeroProfile existing, long now);
    }

    /**
     * Shared step for every setter and for merge. It reads the current profile, does nothing when
     * there is none, and otherwise stores the updater's result. Setters called on an unknown hero
     * therefore change nothing and report no failure.
     */
    private void rebuildProfile(String heroId, ProfileUpdater updater) {
        HeroProfile existing = profiles.get(heroId);
        if (existing != null) {
            long now = Instant.now().toEpochMilli();
            profiles.put(heroId, updater.update(existing, now));
        }
    }
}
