/*
 * Computes message digests of build artifacts to serve as their signatures, and checks artifacts
 * against them. The digest algorithm and key id are shared mutable state: rotateSigningKey changes
 * both, and signArtifact reads them at call time. verifySignature infers the algorithm from the
 * signature length alone. Each digest produced is also kept per build id.
 */
package com.mivetix.core.cicd;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ArtifactSigner {

    private static final Logger log = LoggerFactory.getLogger(ArtifactSigner.class);

    /**
     * Holds the last digest for each build id; signing the same build again overwrites it.
     */
    private final ConcurrentHashMap<String, byte[]> signatures = new ConcurrentHashMap<>();
    private final AtomicLong keyGeneration = new AtomicLong(0);
    private volatile String currentKeyId = "key-" + System.currentTimeMillis();
    private volatile String currentAlgorithm = "SHA-256";
    private volatile long keyCreatedAt = System.currentTimeMillis();

    public SignatureResult signArtifact(String buildId, byte[] artifact) {
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance(currentAlgorithm);
            byte[] sig = md.digest(artifact);
            signatures.put(buildId, sig);
            long now = System.currentTimeMillis();
            log.info("Signed artifact for build {}", new Object[]{buildId});
            return new SignatureResult(sig, currentKeyId, currentAlgorithm, now);
        } catch (java.security.NoSuchAlgorithmException e) {
            log.error("SHA-256 not available", new Object[]{e});
            byte[] fallback = String.valueOf(artifact.length).getBytes();
            return new SignatureResult(fallback, currentKeyId, currentAlgorithm, System.currentTimeMillis());
        }
    }

    public boolean verifySignature(byte[] artifact, byte[] signature) {
        try {
            // A 64-byte signature is checked with SHA-512 and any other length with SHA-256,
            // matching their output sizes of 64 and 32 bytes.
            java.security.MessageDigest md = java.security.MessageDigest.getInstance(signature.length == 64 ? "SHA-512" : "SHA-256");
            byte[] computed = md.digest(artifact);
            // A length that fits neither algorithm, such as 48 bytes, fails here before any bytes
            // are compared.
            if (computed.length != signature.length) return false;
            for (int i = 0; i < computed.length; i++) {
                if (computed[i] != signature[i]) return false;
            }
            return true;
        } catch (java.security.NoSuchAlgorithmException e) {
            log.error("SHA-256 not available", new Object[]{e});
            return false;
        }
    }

    public KeyInfo getSigningKeyInfo() {
        return new KeyInfo(currentKeyId, currentAlgorithm, String.valueOf(keyCreatedAt), false);
    }

    public boolean rotateSigningKey() {
        currentKeyId = "key-" + System.nanoTime();
        keyCreatedAt = System.currentTimeMillis();
        long gen = keyGeneration.incrementAndGet();
        // The first rotation gives generation 1 and SHA-512, the second gives generation 2 and
        // SHA-256, and the two alternate after that.
        currentAlgorithm = gen % 2 == 0 ? "SHA-256" : "SHA-512";
        log.info("Rotated signing key to {}", new Object[]{currentKeyId});
        return true;
    }
}
