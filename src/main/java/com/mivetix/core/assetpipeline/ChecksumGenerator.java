/*
 * Turns byte arrays into lowercase hex digests, 64 characters for SHA-256 and 32 for MD5, and
 * checks data against an expected SHA-256 hex string. Null data gives "" rather than an exception.
 * An unavailable algorithm is rethrown as an unchecked RuntimeException.
 */
package com.mivetix.core.assetpipeline;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * Generates SHA-256 and MD5 checksums using standard library only
 */
public class ChecksumGenerator {

    private static final Logger log = LoggerFactory.getLogger(ChecksumGenerator.class);

    public String generateSha256(byte[] data) {
        if (data == null) return "";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(data);
            String result = HexFormat.of().formatHex(hash);
            log.info("Generated SHA-256 checksum");
            return result;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public String generateMd5(byte[] data) {
        if (data == null) return "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(data);
            String result = HexFormat.of().formatHex(hash);
            log.info("Generated MD5 checksum");
            return result;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean verifyChecksum(byte[] data, String expectedHash) {
        // A blank expected hash fails outright instead of being compared.
        if (data == null || expectedHash == null || expectedHash.isBlank()) return false;
        String actual = generateSha256(data);
        // The comparison ignores case, so an uppercase expected hash still matches the lowercase
        // output.
        return actual.equalsIgnoreCase(expectedHash);
    }
}
