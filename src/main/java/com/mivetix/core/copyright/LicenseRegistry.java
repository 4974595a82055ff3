/*
 * In-memory map from asset id to a single LicenseProfile. register and update both replace any
 * existing entry, remove drops it, and the other methods only read.
 */
package com.mivetix.core.copyright;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LicenseRegistry {

    private static final Logger log = LoggerFactory.getLogger(LicenseRegistry.class);

    private final Map<String, LicenseProfile> licenses = new ConcurrentHashMap<>();

    public void register(String assetId, LicenseProfile profile) {
        licenses.put(assetId, profile);
        log.info("License registered for asset: {}", assetId);
    }

    public LicenseProfile get(String assetId) {
        return licenses.get(assetId);
    }

    public void update(String assetId, LicenseProfile profile) {
        licenses.put(assetId, profile);
        log.info("License updated for asset: {}", assetId);
    }

    public void remove(String assetId) {
        licenses.remove(assetId);
        log.info("License removed for asset: {}", assetId);
    }

    public List<String> getExpiringLicenses(long withinMs) {
        long now = System.currentTimeMillis();
        // A withinMs near Long.MAX_VALUE makes this sum wrap negative, and then nothing matches.
        long deadline = now + withinMs;
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, LicenseProfile> entry : licenses.entrySet()) {
            // The window is (now, now + withinMs]: with now 1000 and withinMs 500, an expiry of
            // 1500 is included while 1000 and 1501 are not, so already expired licenses are
            // skipped.
            if (entry.getValue().expiryDate() <= deadline && entry.getValue().expiryDate() > now) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    public int count() {
        return licenses.size();
    }
}
