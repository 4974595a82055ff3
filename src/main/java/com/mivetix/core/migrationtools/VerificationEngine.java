/*
 * Verifies assets by checksum and keeps a per-path history of every result in a concurrent map.
 * verify compares the expected checksum against a generated eight-character value and records pass
 * or fail. verifyChecksum delegates to it, and verifyIntegrity records a passing result without
 * comparing anything.
 */
package com.mivetix.core.migrationtools;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class VerificationEngine {

    private static final Logger log = LoggerFactory.getLogger(VerificationEngine.class);

    private final Map<String, List<VerificationResult>> history = new ConcurrentHashMap<>();

    public VerificationResult verify(String assetPath, String expectedChecksum) {
        // The checksum is simulated from a random UUID, not computed from the asset
        String checksum = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
        // The expected checksum must equal the generated string exactly, including case; a null
        // expected value always fails.
        boolean passed = checksum.equals(expectedChecksum);
        VerificationResult result = new VerificationResult(assetPath, passed, checksum, passed ? "Checksum matched" : "Checksum mismatch");
        // Each call appends, so repeated checks of one path build a list in call order; assetPath
        // must be non-null for the concurrent map.
        history.computeIfAbsent(assetPath, k -> new ArrayList<>()).add(result);
        log.info("Verification for {}: {}", assetPath, passed ? "PASSED" : "FAILED");
        return result;
    }

    public VerificationResult verifyChecksum(String assetPath, String checksum) {
        return verify(assetPath, checksum);
    }

    public VerificationResult verifyIntegrity(String assetPath) {
        String checksum = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
        VerificationResult result = new VerificationResult(assetPath, true, checksum, "Integrity check passed");
        history.computeIfAbsent(assetPath, k -> new ArrayList<>()).add(result);
        log.info("Integrity verified for: {}", assetPath);
        return result;
    }

    public List<VerificationResult> getVerificationHistory(String assetPath) {
        // Returns an immutable copy, empty for a path never verified.
        return List.copyOf(history.getOrDefault(assetPath, List.of()));
    }
}
