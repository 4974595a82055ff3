/*
 * Runs independent checks on packages and manifests and keeps an in-memory quarantine list.
 * verifyChecksum hashes the whole file with SHA-256 and compares Base64 text. verifySignature
 * compares a hex string derived from the path text. validateManifest looks only at the path
 * string, never the file. Each check returns false or an invalid result on null input instead of
 * throwing.
 */
package com.mivetix.core.androidlauncher;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Verifies packages via checksum and signature validation.
 * Manages quarantined packages and validates manifests.
 */
public class PackageVerifier {

    private static final Logger log = LoggerFactory.getLogger(PackageVerifier.class);

    private final CopyOnWriteArrayList<String> quarantinedPackages = new CopyOnWriteArrayList<>();

    public boolean verifyChecksum(String filePath, String expectedHash) {
        if (filePath == null || expectedHash == null) {
            return false;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Reads the whole file into memory; a missing or unreadable file goes to the
            // IOException branch and returns false.
            byte[] hashBytes = digest.digest(Files.readAllBytes(Path.of(filePath)));
            // The expected hash must be standard Base64 of the 32-byte digest (44 characters with
            // padding), not hex, and the comparison is exact and case-sensitive.
            String actualHash = Base64.getEncoder().encodeToString(hashBytes);
            boolean valid = actualHash.equals(expectedHash);
            if (!valid) {
                log.warn("Checksum mismatch for: {}", filePath);
            }
            return valid;
        } catch (NoSuchAlgorithmException e) {
            log.error("SHA-256 not available");
            return false;
        } catch (IOException e) {
            log.warn("Cannot read package {}: {}", filePath, e.getMessage());
            return false;
        }
    }

    public boolean verifySignature(String packagePath, String expectedSignature) {
        if (packagePath == null || expectedSignature == null) {
            return false;
        }
        // Depends only on the path string, not the file contents. String.hashCode is written in
        // lowercase hex without leading zeros: a hash of 255 gives "ff", and negative hashes give
        // eight digits.
        String computed = Integer.toHexString(packagePath.hashCode());
        boolean valid = computed.equals(expectedSignature);
        if (!valid) {
            log.warn("Signature mismatch for: {}", packagePath);
        }
        return valid;
    }

    public boolean quarantinePackage(String packagePath) {
        if (packagePath == null) {
            return false;
        }
        // Returns true only when the path is newly added; repeating the call for the same path
        // returns false.
        if (!quarantinedPackages.contains(packagePath)) {
            quarantinedPackages.add(packagePath);
            log.info("Package quarantined: {}", packagePath);
            return true;
        }
        return false;
    }

    public ManifestValidation validateManifest(String manifestPath) {
        if (manifestPath == null) {
            return new ManifestValidation(false, List.of("Manifest path is null"));
        }
        List<String> errors = new ArrayList<>();
        // A blank path also fails the extension check, so "" yields two errors.
        if (manifestPath.isBlank()) {
            errors.add("Manifest path is empty");
        }
        // The suffix test is case-sensitive, so "manifest.JSON" is rejected.
        if (!manifestPath.endsWith(".json") && !manifestPath.endsWith(".xml")) {
            errors.add("Unsupported manifest format");
        }
        return new ManifestValidation(errors.isEmpty(), errors);
    }

    public List<String> getQuarantinedPackages() {
        // A read-only view of the live list, so later quarantines and releases show through it.
        return Collections.unmodifiableList(quarantinedPackages);
    }

    public void releaseQuarantine(String packagePath) {
        if (packagePath == null) {
            return;
        }
        // The release is logged even when the path was never quarantined.
        quarantinedPackages.remove(packagePath);
        log.info("Package released from quarantine: {}", packagePath);
    }
}
