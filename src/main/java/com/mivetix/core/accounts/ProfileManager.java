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
        public HeroProfile {
            privacySettings = privacySettings == null ? Map.of() : Map.copyOf(privacySettings);
            statistics = statistics == null ? Map.of() : Map.copyOf(statistics);
            badges = badges == null ? List.of() : List.copyOf(badges);
            extensionData = extensionData == null ? Map.of() : Map.copyOf(extensionData);
        }

        public static HeroProfile create(String heroId, String username, String displayName, String email, String avatar, boolean mfaEnabled) {
            long now = Instant.now().toEpochMilli();
            return new HeroProfile(heroId, username, displayName, email, avatar, mfaEnabled,
                    null, null, null, Map.of(), Map.of(), List.of(), Map.of(), now, now, 1);
        }
    }

    private final Map<String, HeroProfile> profiles = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> bannerUrls = new ConcurrentHashMap<>();
    private final Map<String, String> biographies = new ConcurrentHashMap<>();
    private final Map<String, String> accentColors = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> privacySettings = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Long>> statistics = new ConcurrentHashMap<>();
    private final Map<String, List<String>> badgesData = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> extensionData = new ConcurrentHashMap<>();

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

    public void updateProfile(String heroId, HeroProfile profile) {
        if (heroId != null && profile != null && profiles.containsKey(heroId)) {
            profiles.put(heroId, profile);
            log.info("Profile updated: {}", heroId);
        }
    }

    public boolean deleteProfile(String heroId) {
        HeroProfile removed = profiles.remove(heroId);
        if (removed != null) {
            badgesData.remove(heroId);
            bannerUrls.remove(heroId);
            biographies.remove(heroId);
            accentColors.remove(heroId);
            privacySettings.remove(heroId);
            statistics.remove(heroId);
            extensionData.remove(heroId);
            log.info("Profile deleted: {}", heroId);
            return true;
        }
        return false;
    }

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
        bannerUrls.compute(heroId, (k, v) -> {
            if (v == null) v = new ConcurrentHashMap<>();
            v.put("url", bannerUrl);
            return v;
        });
        log.info("Banner set for hero {}: {}", heroId, bannerUrl);
    }

    public String getBanner(String heroId) {
        Map<String, String> data = bannerUrls.get(heroId);
        return data == null ? null : data.get("url");
    }

    public void setBiography(String heroId, String bio) {
        biographies.put(heroId, bio);
        log.info("Biography set for hero {}", heroId);
    }

    public String getBiography(String heroId) {
        return biographies.get(heroId);
    }

    public void setAccentColor(String heroId, String color) {
        accentColors.put(heroId, color);
        log.info("Accent color set for hero {}: {}", heroId, color);
    }

    public String getAccentColor(String heroId) {
        return accentColors.get(heroId);
    }

    public void setPrivacySetting(String heroId, String key, String value) {
        privacySettings.computeIfAbsent(heroId, k -> new ConcurrentHashMap<>()).put(key, value);
    }

    public Map<String, String> getPrivacySettings(String heroId) {
        Map<String, String> settings = privacySettings.get(heroId);
        return settings == null ? Map.of() : Map.copyOf(settings);
    }

    public void setStatistic(String heroId, String key, long value) {
        statistics.computeIfAbsent(heroId, k -> new ConcurrentHashMap<>()).put(key, value);
    }

    public Map<String, Long> getStatistics(String heroId) {
        Map<String, Long> stats = statistics.get(heroId);
        return stats == null ? Map.of() : Map.copyOf(stats);
    }

    public void addBadge(String heroId, String badge) {
        badgesData.computeIfAbsent(heroId, k -> new ArrayList<>()).add(badge);
    }

    public List<String> getBadges(String heroId) {
        List<String> userBadges = badgesData.get(heroId);
        return userBadges == null ? List.of() : List.copyOf(userBadges);
    }

    public void setExtensionData(String heroId, String key, String value) {
        extensionData.computeIfAbsent(heroId, k -> new ConcurrentHashMap<>()).put(key, value);
    }

    public Map<String, String> getExtensionData(String heroId) {
        Map<String, String> data = extensionData.get(heroId);
        return data == null ? Map.of() : Map.copyOf(data);
    }

    public String exportProfile(String heroId) {
        HeroProfile profile = profiles.get(heroId);
        if (profile == null) return null;
        return heroId + "|" + profile.username() + "|" + profile.displayName() + "|" + profile.email() + "|" + profile.avatar() + "|" + profile.mfaEnabled();
    }

    public boolean importProfile(String heroId, String data) {
        if (heroId == null || data == null || data.isBlank()) return false;
        String[] parts = data.split("\\|");
        if (parts.length < 3) return false;
        String username = parts.length > 1 ? parts[1] : heroId;
        String displayName = parts.length > 2 ? parts[2] : username;
        String email = parts.length > 3 ? parts[3] : "";
        String avatar = parts.length > 4 ? parts[4] : null;
        boolean mfa = parts.length > 5 && Boolean.parseBoolean(parts[5]);
        HeroProfile profile = HeroProfile.create(heroId, username, displayName, email, avatar, mfa);
        profiles.put(heroId, profile);
        log.info("Profile imported: {}", heroId);
        return true;
    }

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

    public boolean mergeProfile(String targetId, String sourceId) {
        HeroProfile target = profiles.get(targetId);
        HeroProfile source = profiles.get(sourceId);
        if (target == null || source == null) return false;
        rebuildProfile(targetId, (existing, now) -> {
            Map<String, String> mergedPrivacy = new HashMap<>(existing.privacySettings());
            mergedPrivacy.putAll(source.privacySettings());
            Map<String, Long> mergedStats = new HashMap<>(existing.statistics());
            mergedStats.putAll(source.statistics());
            List<String> mergedBadges = new ArrayList<>(existing.badges());
            for (String b : source.badges()) {
                if (!mergedBadges.contains(b)) mergedBadges.add(b);
            }
            Map<String, String> mergedExt = new HashMap<>(existing.extensionData());
            mergedExt.putAll(source.extensionData());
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

    private interface ProfileUpdater {
        HeroProfile update(HeroProfile existing, long now);
    }

    private void rebuildProfile(String heroId, ProfileUpdater updater) {
        HeroProfile existing = profiles.get(heroId);
        if (existing != null) {
            long now = Instant.now().toEpochMilli();
            profiles.put(heroId, updater.update(existing, now));
        }
    }
}
