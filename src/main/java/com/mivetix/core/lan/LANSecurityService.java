/*
 * Tracks which device ids are trusted, checks tokens, and provides a reversible text encoding.
 * Trust is held in a concurrent map: establishTrust adds an id, revokeTrust removes it, and
 * isTrusted and getTrustedDevices read it. encryptData and decryptData do Base64 encoding and
 * decoding of UTF-8 text, so decryptData(encryptData(s)) returns s.
 */
package com.mivetix.core.lan;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LANSecurityService {
    private static final Logger log = LoggerFactory.getLogger(LANSecurityService.class);

    private final Map<String, Boolean> trustedDevices = new ConcurrentHashMap<>();

    public boolean authenticateDevice(String deviceId, String token) {
        if (deviceId == null || token == null) return false;
        // Only the token's length matters here. A token with more than eight characters is
        // accepted, so "123456789" passes and "12345678" fails.
        boolean authenticated = token.length() > 8;
        if (authenticated) {
            log.info("Device authenticated: {}", deviceId);
        } else {
            log.warn("Device authentication failed: {}", deviceId);
        }
        return authenticated;
    }

    public boolean establishTrust(String deviceId) {
        trustedDevices.put(deviceId, true);
        log.info("Trust established: {}", deviceId);
        return true;
    }

    public boolean isTrusted(String deviceId) {
        // Ids never established, or since revoked, read as untrusted.
        return trustedDevices.getOrDefault(deviceId, false);
    }

    public boolean revokeTrust(String deviceId) {
        // Returns true only if the id was present. Revoking an unknown id changes nothing and
        // returns false.
        Boolean removed = trustedDevices.remove(deviceId);
        if (removed != null) {
            log.info("Trust revoked: {}", deviceId);
            return true;
        }
        return false;
    }

    public List<String> getTrustedDevices() {
        return trustedDevices.entrySet().stream()
                .filter(Map.Entry::getValue)
                .map(Map.Entry::getKey)
                .toList();
    }

    public String encryptData(String data) {
        if (data == null) return null;
        return Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8));
    }

    public String decryptData(String encrypted) {
        if (encrypted == null) return null;
        try {
            byte[] decoded = Base64.getDecoder().decode(encrypted);
            return new String(decoded, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            log.warn("Decryption failed: invalid data");
            // Input that is not valid Base64 yields null instead of an exception.
            return null;
        }
    }

    Map<String, Boolean> getTrustedDevicesMap() {
        return trustedDevices;
    }
}
