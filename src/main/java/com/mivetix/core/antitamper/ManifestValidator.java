/*
 * Reads a manifest file as text, checks it against an expected signature, and extracts its version
 * by a plain text scan. validate combines the signature test with the version scan. parseManifest
 * and getManifestVersion run the same scan to build a ReleaseManifest with only the version and a
 * timestamp filled in. Read errors become an invalid check or an "unknown" version.
 */
package com.mivetix.core.antitamper;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public class ManifestValidator {

    private static final Logger log = LoggerFactory.getLogger(ManifestValidator.class);

    public ManifestValidator() {
    }

    public ManifestCheck validate(String manifestPath, String expectedSignature) {
        try {
            String content = Files.readString(Paths.get(manifestPath));
            boolean valid = verifySignature(content, expectedSignature);
            String version = "1.0.0";
            // Simple text scan for the quoted value after the "version" key
            if (content.contains("\"version\"")) {
                // Offset 9 is the length of the quoted key. In {"version": "2.1.0"} the key starts
                // at 1, the colon is at 10 and the opening quote at 12, so vStart is 13, vEnd is
                // 18 and the version is "2.1.0".
                int start = content.indexOf("\"version\"") + 9;
                int colon = content.indexOf(':', start);
                int vStart = content.indexOf('"', colon) + 1;
                int vEnd = content.indexOf('"', vStart);
                // When no quote follows, indexOf returns -1 and vStart becomes 0, so this guard
                // keeps the "1.0.0" default.
                if (vStart > 0 && vEnd > vStart) {
                    version = content.substring(vStart, vEnd);
                }
            }
            ManifestCheck result = new ManifestCheck(
                    manifestPath, valid, version,
                    valid ? "Signature valid" : "Signature invalid"
            );
            log.info("Manifest {} validation: {}", manifestPath, valid ? "valid" : "invalid");
            return result;
        } catch (Exception e) {
            log.error("Failed to validate manifest {}", manifestPath, e);
            return new ManifestCheck(manifestPath, false, "unknown", "Error: " + e.getMessage());
        }
    }

    public boolean verifySignature(String manifestContent, String signature) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // The expected signature is the Base64 form of the SHA-256 of the exact UTF-8 text: 44
            // characters ending in one '='. Any byte change, including line endings, changes it.
            byte[] hash = md.digest(manifestContent.getBytes(StandardCharsets.UTF_8));
            String computed = Base64.getEncoder().encodeToString(hash);
            // A null signature compares unequal, giving false.
            return computed.equals(signature);
        } catch (Exception e) {
            log.error("Signature verification failed", e);
            return false;
        }
    }

    public ReleaseManifest parseManifest(String path) {
        try {
            String content = Files.readString(Paths.get(path));
            String version = "1.0.0";
            // Simple text scan for the quoted value after the "version" key
            if (content.contains("\"version\"")) {
                int start = content.indexOf("\"version\"") + 9;
                int colon = content.indexOf(':', start);
                int vStart = content.indexOf('"', colon) + 1;
                int vEnd = content.indexOf('"', vStart);
                if (vStart > 0 && vEnd > vStart) {
                    version = content.substring(vStart, vEnd);
                }
            }
            // Only the version comes from the file; the file list, hashes and signature are left
            // empty, and generatedAt is the parse time.
            return new ReleaseManifest(
                    version,
                    List.of(),
                    Map.of(),
                    "",
                    System.currentTimeMillis()
            );
        } catch (Exception e) {
            log.error("Failed to parse manifest {}", path, e);
            return new ReleaseManifest("unknown", List.of(), Map.of(), "", System.currentTimeMillis());
        }
    }

    public String getManifestVersion(String path) {
        ReleaseManifest manifest = parseManifest(path);
        return manifest.version();
    }
}
