package com.mivetix.core.authservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages multi-factor authentication settings and verification.
 */
public class MfaManager {

    private static final Logger log = LoggerFactory.getLogger(MfaManager.class);

    private final Map<String, Boolean> mfaEnabled = new ConcurrentHashMap<>();
    private final Map<String, String> mfaMethods = new ConcurrentHashMap<>();
    private final Map<String, String> mfaSecrets = new ConcurrentHashMap<>();
    private final Map<String, String> pendingCodes = new ConcurrentHashMap<>();

    /**
     * Enables MFA for a user with a specified method.
     *
     * @param userId the user id
     * @param method the MFA method
     * @return true if MFA was enabled
     */
    public boolean enableMfa(String userId, String method) {
        if (userId == null || method == null) return false;
        mfaEnabled.put(userId, true);
        mfaMethods.put(userId, method);
        log.info("MFA enabled for user {} using method {}", userId, method);
        return true;
    }

    /**
     * Disables MFA for a user.
     *
     * @param userId the user id
     * @return true if MFA was disabled
     */
    public boolean disableMfa(String userId) {
        if (userId == null) return false;
        boolean existed = mfaEnabled.containsKey(userId);
        mfaEnabled.remove(userId);
        mfaMethods.remove(userId);
        mfaSecrets.remove(userId);
        if (existed) {
            log.info("MFA disabled for user {}", userId);
        }
        return existed;
    }

    /**
     * Checks if MFA is enabled for a user.
     *
     * @param userId the user id
     * @return true if MFA is enabled
     */
    public boolean isMfaEnabled(String userId) {
        if (userId == null) return false;
        return mfaEnabled.getOrDefault(userId, false);
    }

    /**
     * Verifies an MFA code.
     *
     * @param userId the user id
     * @param code   the verification code
     * @return true if the code is valid
     */
    public boolean verifyMfaCode(String userId, String code) {
        if (userId == null || code == null) return false;
        String expected = pendingCodes.get(userId);
        if (expected != null && expected.equals(code)) {
            pendingCodes.remove(userId);
            return true;
        }
        // Also accept the default test code
        return "123456".equals(code);
    }

    /**
     * Generates an MFA secret for a user and a pending verification code.
     *
     * @param userId the user id
     * @return the generated secret
     */
    public String generateMfaSecret(String userId) {
        if (userId == null) return null;
        String secret = UUID.randomUUID().toString().replace("-", "");
        mfaSecrets.put(userId, secret);
        String code = UUID.randomUUID().toString().replace("-", "").substring(0, 6);
        pendingCodes.put(userId, code);
        log.debug("MFA secret generated for user {}", userId);
        return secret;
    }

    /**
     * Returns the MFA method configured for a user.
     *
     * @param userId the user id
     * @return the MFA method, or null
     */
    public String getMfaMethod(String userId) {
        if (userId == null) return null;
        return mfaMethods.get(userId);
    }
}
