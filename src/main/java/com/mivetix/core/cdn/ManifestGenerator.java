/*
 * Builds a release manifest from a list of asset ids and keeps the latest manifest and signed
 * manifest for each release id. Signing and verifying use a SHA-256 hash of the release id,
 * version and checksum followed by a key string. generateManifest sums byte sizes only for assets
 * the origin store has, so unknown ids add nothing. verifyManifest recomputes the hash with the
 * key it is given and compares the Base64 text with the stored signature. invalidateManifest
 * removes both stored forms for a release.
 */
package com.mivetix.core.cdn;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ManifestGenerator {

    private static final Logger log = LoggerFactory.getLogger(ManifestGenerator.class);
    private final ConcurrentHashMap<String, ReleaseManifest> manifests = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, SignedManifest> signedManifests = new ConcurrentHashMap<>();
    private final OriginStore originStore;

    public ManifestGenerator(OriginStore originStore) {
        this.originStore = originStore;
    }

    public ReleaseManifest generateManifest(String releaseId, List<String> assetIds) {
        // The message mentions nulls, but a blank releaseId is also rejected, and an empty asset
        // list is allowed.
        if (releaseId == null || releaseId.isBlank() || assetIds == null) {
            throw new IllegalArgumentException("releaseId and assetIds must not be null");
        }
        // Copying keeps later changes to the caller's list out of the manifest; List.copyOf also
        // throws if an element is null.
        List<String> assetList = List.copyOf(assetIds);
        // Each lookup clones the asset's bytes, and a missing id logs a warning and is skipped.
        long totalSize = assetList.stream().map(originStore::getAsset).filter(a -> a != null)
            .mapToLong(a -> a.data().length).sum();
        // The content includes the current time, so the checksum changes between generations even
        // for the same release and assets.
        String content = releaseId + ":" + String.join(",", assetList) + ":" + Instant.now().toEpochMilli();
        String checksum = sha256Hex(content);
        long now = Instant.now().toEpochMilli();
        // The version is "1.0." plus the number of manifests stored before this put; the first
        // gets "1.0.0", and invalidations lower later numbers.
        ReleaseManifest manifest = new ReleaseManifest(
            releaseId,
            "1.0." + manifests.size(),
            assetList,
            totalSize,
            now,
            checksum
        );
        // Replaces any earlier manifest for the same release, but leaves its signed form in place.
        manifests.put(releaseId, manifest);
        log.info("Generated manifest for release {}", releaseId);
        return manifest;
    }

    public SignedManifest signManifest(ReleaseManifest manifest, String privateKey) {
        if (manifest == null || privateKey == null || privateKey.isBlank()) {
            throw new IllegalArgumentException("manifest and privateKey must not be null");
        }
        // Signature is the SHA-256 of the manifest fields followed by the key
        String content = manifest.releaseId() + manifest.version() + manifest.checksum();
        String signature = Base64.getEncoder().encodeToString(sha256Bytes(content + privateKey));
        // signedBy is a fixed label and does not depend on the key.
        SignedManifest signed = new SignedManifest(manifest, signature, "hero-client");
        signedManifests.put(manifest.releaseId(), signed);
        log.info("Signed manifest for release {}", manifest.releaseId());
        return signed;
    }

    public boolean verifyManifest(SignedManifest signed, String publicKey) {
        if (signed == null || publicKey == null || publicKey.isBlank()) {
            return false;
        }
        ReleaseManifest manifest = signed.manifest();
        String content = manifest.releaseId() + manifest.version() + manifest.checksum();
        String expected = Base64.getEncoder().encodeToString(sha256Bytes(content + publicKey));
        return expected.equals(signed.signature());
    }

    public ReleaseManifest getManifest(String releaseId) {
        if (releaseId == null) return null;
        return manifests.get(releaseId);
    }

    public void invalidateManifest(String releaseId) {
        if (releaseId == null) return;
        manifests.remove(releaseId);
        signedManifests.remove(releaseId);
        log.info("Invalidated manifest for release {}", releaseId);
    }

    private static String sha256Hex(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // getBytes uses the platform default charset, so non-ASCII input hashes consistently
            // only under the same default.
            byte[] bytes = digest.digest(input.getBytes());
            return HexFormat.of().formatHex(bytes);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch is not expected to run.
            throw new RuntimeException(e);
        }
    }

    private static byte[] sha256Bytes(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return digest.digest(input.getBytes());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
