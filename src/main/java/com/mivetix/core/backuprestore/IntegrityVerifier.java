/*
 * Computes SHA-256 hex digests and compares them with expected hashes. It also keeps a per-backup
 * history of verification reports. The history lists are immutable and replaced as a whole inside
 * ConcurrentMap.compute, so concurrent verifications of the same backup append without losing
 * reports.
 */
package com.mivetix.core.backuprestore;

import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Stream;

public class IntegrityVerifier {

    /**
     * Each value is an immutable list ordered by when verifications were recorded, oldest first.
     */
    private final ConcurrentMap<String, List<IntegrityReport>> verificationHistory = new ConcurrentHashMap<>();

    /**
     * The comparison is exact and case-sensitive against lowercase hex, so an uppercase expected
     * hash never matches.
     */
    public boolean verify(byte[] data, String expectedHash) {
        if (data == null || expectedHash == null) return false;

        String computed = computeHash(data);
        return computed.equals(expectedHash);
    }

    /**
     * Returns 64 lowercase hex characters for non-empty input, and an empty string for null or
     * empty input instead of a digest. A checked exception from getInstance is rethrown unchecked.
     */
    public String computeHash(byte[] data) {
        if (data == null || data.length == 0) return "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hashBytes = md.digest(data);
            return HexFormat.of().formatHex(hashBytes);
        } catch (Exception e) {
            throw new RuntimeException("Hash computation failed", e);
        }
    }

    /**
     * Hashes the bytes of the backup id itself and compares that with storedHash. A null
     * storedHash gives an invalid report that is still recorded in the history.
     */
    public IntegrityReport verifyBackup(String backupId, String storedHash) {
        if (backupId == null || storedHash == null) {
            IntegrityReport report = new IntegrityReport(false, "", System.currentTimeMillis());
            // the history map cannot hold a null key
            if (backupId != null) {
                verificationHistory.compute(backupId, (k, v) -> v == null ? List.of(report) : concat(v, report));
            }
            return report;
        }

        String computedHash = computeHash(backupId.getBytes());
        boolean valid = computedHash.equals(storedHash);
        IntegrityReport report = new IntegrityReport(valid, computedHash, System.currentTimeMillis());
        // compute runs atomically for the key: the first report starts a one-item list and later
        // ones are appended by concat.
        verificationHistory.compute(backupId, (k, v) -> v == null ? List.of(report) : concat(v, report));
        return report;
    }

    public List<IntegrityReport> getVerificationHistory(String backupId) {
        if (backupId == null) return List.of();
        return verificationHistory.getOrDefault(backupId, List.of());
    }

    /**
     * Builds a new unmodifiable list with the report at the end and leaves the existing list
     * unchanged, which keeps history values immutable.
     */
    private List<IntegrityReport> concat(List<IntegrityReport> list, IntegrityReport report) {
        return List.copyOf(Stream.concat(list.stream(), Stream.of(report)).toList());
    }
}
