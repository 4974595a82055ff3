/*
 * Issues, revokes and queries plugin licenses held in memory. Licenses are stored by a random
 * UUID, and a per-plugin list of license ids lets plugin lookups avoid scanning every license.
 * Revoking replaces the record with an inactive copy instead of deleting it. Revoked licenses
 * therefore still appear in getPluginLicenses and count in totalLicenses, but fail validation and
 * ownership checks.
 */
package com.mivetix.core.pluginmarketplace;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plugin license management.
 */
public class LicenseManager {

    private static final Logger log = LoggerFactory.getLogger(LicenseManager.class);

    public record PluginLicense(
        String id,
        String pluginId,
        String owner,
        String type,
        boolean active,
        long createdAt
    ) {}

    private final Map<String, PluginLicense> licenses = new ConcurrentHashMap<>();
    private final Map<String, List<String>> pluginLicenseIndex = new ConcurrentHashMap<>();

    public PluginLicense createLicense(String pluginId, String owner, String type) {
        String id = UUID.randomUUID().toString();
        // New licenses start active, with the creation time in epoch milliseconds.
        PluginLicense license = new PluginLicense(id, pluginId, owner, type, true, Instant.now().toEpochMilli());
        licenses.put(id, license);
        // The per-plugin id list is only appended to, in creation order.
        pluginLicenseIndex.computeIfAbsent(pluginId, k -> new ArrayList<>()).add(id);
        log.info("License created: {} for plugin {}", id, pluginId);
        return license;
    }

    public boolean validateLicense(String licenseId) {
        PluginLicense license = licenses.get(licenseId);
        return license != null && license.active();
    }

    public boolean revokeLicense(String licenseId) {
        PluginLicense license = licenses.get(licenseId);
        if (license != null) {
            // Records are immutable, so revocation stores a copy with active set to false.
            // Revoking the same id again still returns true.
            PluginLicense revoked = new PluginLicense(
                license.id(), license.pluginId(), license.owner(),
                license.type(), false, license.createdAt()
            );
            licenses.put(licenseId, revoked);
            log.info("License revoked: {}", licenseId);
            return true;
        }
        return false;
    }

    public List<PluginLicense> getPluginLicenses(String pluginId) {
        List<String> ids = pluginLicenseIndex.get(pluginId);
        if (ids == null) return List.of();
        List<PluginLicense> result = new ArrayList<>();
        // Ids are resolved through the main map, so each license shows its current, possibly
        // revoked, state.
        for (String id : ids) {
            PluginLicense lic = licenses.get(id);
            if (lic != null) result.add(lic);
        }
        return List.copyOf(result);
    }

    /**
     * True if any active license for the plugin has exactly this owner. The comparison is
     * case-sensitive.
     */
    public boolean isLicensed(String pluginId, String owner) {
        List<String> ids = pluginLicenseIndex.get(pluginId);
        if (ids == null) return false;
        for (String id : ids) {
            PluginLicense lic = licenses.get(id);
            if (lic != null && lic.active() && lic.owner().equals(owner)) {
                return true;
            }
        }
        return false;
    }

    public int totalLicenses() { return licenses.size(); }
}
