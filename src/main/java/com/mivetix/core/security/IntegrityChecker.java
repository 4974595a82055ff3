/*
 * Verifies files against registered SHA-256 digests, keyed by the path string given to
 * registerHash. check reads and hashes the whole file on every call, so its cost grows with file
 * size, and it reports one of four outcomes. checkAll reduces those outcomes to PASS or FAIL, and
 * the enabled flag turns checking off without discarding the registered hashes.
 */
package com.mivetix.core.security;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IntegrityChecker {

    private static final Logger log = LoggerFactory.getLogger(IntegrityChecker.class);

    private final Map<String, String> knownHashes = new ConcurrentHashMap<>();
    private volatile boolean enabled = true;

    public enum IntegrityResult { PASS, FAIL, NOT_FOUND, NOT_CHECKED }

    public void registerHash(String path, String expectedHash) {
        // The expected hash must be lowercase hex, because computeHash emits lowercase and the
        // comparison is case-sensitive.
        knownHashes.put(path, expectedHash);
    }

    public boolean isRegistered(String path) {
        return knownHashes.containsKey(path);
    }

    public IntegrityResult check(String path) {
        if (!enabled) return IntegrityResult.NOT_CHECKED;
        String expected = knownHashes.get(path);
        if (expected == null) return IntegrityResult.NOT_FOUND;

        String actual = computeHash(Path.of(path));
        // A missing or unreadable file counts as FAIL, but unlike a hash mismatch it is not
        // logged.
        if (actual == null) return IntegrityResult.FAIL;

        boolean match = expected.equals(actual);
        if (!match) {
            log.warn("Integrity check FAILED for: {}", path);
        }
        return match ? IntegrityResult.PASS : IntegrityResult.FAIL;
    }

    public IntegrityResult checkAll() {
        // Stops at the first FAIL; NOT_FOUND and NOT_CHECKED count as passing, so an empty map or
        // a disabled checker yields PASS.
        for (Map.Entry<String, String> entry : knownHashes.entrySet()) {
            IntegrityResult result = check(entry.getKey());
            if (result == IntegrityResult.FAIL) return IntegrityResult.FAIL;
        }
        return IntegrityResult.PASS;
    }

    public void remove(String path) {
        knownHashes.remove(path);
    }

    public int registeredCount() {
        return knownHashes.size();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void clear() {
        knownHashes.clear();
    }

    public static String computeHash(Path file) {
        try {
            // A file deleted between this test and the read makes readAllBytes throw IOException,
            // which also returns null.
            if (!Files.exists(file)) return null;
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] fileBytes = Files.readAllBytes(file);
            byte[] hashBytes = digest.digest(fileBytes);
            // The 32 digest bytes become a 64-character lowercase hex string.
            return HexFormat.of().formatHex(hashBytes);
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
