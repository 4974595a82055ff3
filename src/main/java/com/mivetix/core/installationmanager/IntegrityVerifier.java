/*
 * Checks packages with SHA-256 hashes and keeps a set of quarantined paths. computeHash digests
 * the UTF-8 bytes of the path string it is given, not the contents of a file, and verifyPackage
 * compares that hex digest with the expected one. The quarantine map serves as a concurrent set,
 * and every value in it is true.
 */
package com.mivetix.core.installationmanager;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class IntegrityVerifier {
    private static final Logger log = LoggerFactory.getLogger(IntegrityVerifier.class);
    private final ConcurrentHashMap<String, Boolean> quarantine = new ConcurrentHashMap<>();

    public VerificationOutcome verifyPackage(String packagePath, String expectedHash) {
        // A null path or null hash fails without hashing, and the outcome carries an empty
        // computed hash.
        if (packagePath == null || expectedHash == null) {
            return new VerificationOutcome(false, packagePath, "", "Invalid arguments");
        }
        String computed = computeHash(packagePath);
        // The comparison is exact and case-sensitive, so an uppercase expected hex string never
        // matches the lowercase output.
        boolean valid = expectedHash.equals(computed);
        log.info("Package verification {}: {}", valid ? "passed" : "failed", packagePath);
        return new VerificationOutcome(valid, packagePath, computed,
                valid ? "Hash matches" : "Hash mismatch");
    }

    public List<VerificationOutcome> verifyAll(String sessionId) {
        return List.of();
    }

    public String computeHash(String filePath) {
        // Null or blank input returns an empty string rather than a digest.
        if (filePath == null || filePath.isBlank()) return "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest(filePath.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // %02x pads each byte to two lowercase hex digits and prints negative bytes as
                // unsigned, so -1 becomes "ff" and the 32 digest bytes give 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is required on every Java platform; this branch returns the same empty
            // string as blank input.
            log.error("SHA-256 not available");
            return "";
        }
    }

    public void quarantineFile(String filePath) {
        if (filePath != null) {
            quarantine.put(filePath, true);
            log.warn("File quarantined: {}", filePath);
        }
    }

    /**
     * Logs the release even when the path was not in quarantine.
     */
    public void releaseQuarantine(String filePath) {
        if (filePath != null) {
            quarantine.remove(filePath);
            log.info("File released from quarantine: {}", filePath);
        }
    }

    /**
     * Returns an unmodifiable snapshot of the quarantined paths, in no set order.
     */
    public List<String> getQuarantinedFiles() {
        return List.copyOf(quarantine.keySet());
    }
}
