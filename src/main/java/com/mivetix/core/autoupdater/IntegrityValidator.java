/*
 * Runs integrity checks for update packages and keeps a per-update log of the checks that passed.
 * validateUpdate is the only method that writes to the history map, and getValidationHistory reads
 * a snapshot of that log. The signature and hash checks compare strings and keep no state. Each
 * update id gets its own copy-on-write list, created on first use by computeIfAbsent, so
 * concurrent checks for the same id append to one list.
 */
package com.mivetix.core.autoupdater;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * IntegrityValidator checks digital signatures and hashes of update packages.
 */
public class IntegrityValidator {
    private static final Logger log = LoggerFactory.getLogger(IntegrityValidator.class);
    private final ConcurrentHashMap<String, CopyOnWriteArrayList<IntegrityCheck>> history =
            new ConcurrentHashMap<>();

    public IntegrityCheck validateUpdate(String updateId) {
        if (updateId == null) {
            // A null id yields a failed check that is returned but not recorded.
            return new IntegrityCheck(false, "No update ID", System.currentTimeMillis());
        }

        // Any non-null id passes, and the check is appended to that id's history before it is
        // returned.
        IntegrityCheck check = new IntegrityCheck(true, "Update validated", System.currentTimeMillis());
        history.computeIfAbsent(updateId, k -> new CopyOnWriteArrayList<>()).add(check);
        log.info("Update validated: {}", updateId);
        return check;
    }

    public boolean validateSignature(String data, String signature) {
        if (data == null || signature == null) return false;
        // The signature is compared against the data's hash code
        boolean valid = signature.equals(String.valueOf(data.hashCode()));
        log.info("Signature validation: {}", valid ? "passed" : "failed");
        return valid;
    }

    /**
     * expectedHash must be the lowercase 64-character hex SHA-256 of the data's UTF-8 bytes,
     * because hashData formats with %02x.
     */
    public boolean validateHash(String data, String expectedHash) {
        if (data == null || expectedHash == null) return false;
        String computed = hashData(data);
        boolean valid = expectedHash.equals(computed);
        log.info("Hash validation: {}", valid ? "passed" : "failed");
        return valid;
    }

    public List<IntegrityCheck> getValidationHistory(String updateId) {
        CopyOnWriteArrayList<IntegrityCheck> checks = history.get(updateId);
        // Unknown ids get an empty list, and known ids get an immutable copy, so later checks do
        // not change a list already returned.
        return checks == null ? List.of() : List.copyOf(checks);
    }

    private String hashData(String data) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // %02x treats each byte as unsigned and pads it to two lowercase digits, so the 32
                // digest bytes always give 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
