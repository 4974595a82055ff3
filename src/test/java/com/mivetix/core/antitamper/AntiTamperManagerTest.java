/*
 * Checks the anti-tamper manager and its parts: startup integrity over the class path, asset
 * checks, tamper responses, manifest signatures, hashing, response policies and the runtime guard.
 * Expected hashes are computed in the test with the JDK's SHA-256, so each component is held to a
 * standard digest. The verifier uses hex, and manifest signatures use Base64. The startup test
 * points the java.class.path system property at known files and restores it in a finally block,
 * because that property is global to the JVM.
 */
package com.mivetix.core.antitamper;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AntiTamperManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static AntiTamperManager manager() { return Hero.services().resolve(AntiTamperManager.class); }

    @Test
    void startupIntegrityChecksEveryClassPathEntry(@TempDir Path dir) throws Exception {
        AntiTamperManager m = manager();
        IntegrityReport real = m.verifyStartupIntegrity();
        // On the real class path every entry must verify. The report's string form is shown if the
        // check fails.
        assertTrue(real.intact(), real.toString());
        assertTrue(real.totalFiles() > 0);
        assertEquals(real.totalFiles(), real.verifiedFiles());

        // A directory with two class files plus a separate jar gives a known count of three files,
        // the two inside the directory and the jar itself.
        Path classes = Files.createDirectories(dir.resolve("classes/a"));
        Files.writeString(classes.resolve("A.class"), "a");
        Files.writeString(classes.resolve("B.class"), "b");
        Path jar = Files.writeString(dir.resolve("lib.jar"), "jar");
        String saved = System.getProperty("java.class.path");
        try {
            System.setProperty("java.class.path", dir.resolve("classes") + File.pathSeparator + jar);
            IntegrityReport two = m.verifyStartupIntegrity();
            assertTrue(two.intact());
            assertEquals(3, two.totalFiles());
            assertEquals(3, two.verifiedFiles());
            // An entry that does not exist counts as a failed file and makes the report not
            // intact, while the jar still verifies.
            System.setProperty("java.class.path", jar + File.pathSeparator + dir.resolve("gone.jar"));
            IntegrityReport broken = m.verifyStartupIntegrity();
            assertFalse(broken.intact());
            assertEquals(1, broken.verifiedFiles());
            assertEquals(1, broken.failedFiles());
        } finally {
            // Puts the original class path back even if an assertion above fails.
            System.setProperty("java.class.path", saved);
        }
        // After the failed check the status is no longer protected and the risk is high.
        TamperStatus status = m.getStatus();
        assertFalse(status.protected_());
        assertEquals("high", status.overallRisk());
    }

    @Test
    void assetIntegrityAndStatusCounts() {
        AntiTamperManager m = manager();
        TamperStatus before = m.getStatus();
        // An empty byte array still passes, so both asset checks count as passes.
        assertTrue(m.verifyAssetIntegrity("at-a", new byte[] {1, 2}));
        assertTrue(m.verifyAssetIntegrity("at-b", new byte[0]));
        // A tamper on the launcher component yields a shutdown response whose message ends with
        // the given reason.
        assertEquals(new ResponseResult("launcher", "shutdown", true, "System shutdown initiated due to patched"),
            m.handleTamperDetected("launcher", "patched"));
        TamperStatus after = m.getStatus();
        assertEquals(before.checksPassed() + 2, after.checksPassed());
        assertEquals(before.violations() + 1, after.violations());
        // Once a violation exists, overall risk is high if any check has failed so far and medium
        // otherwise.
        assertEquals(after.checksFailed() > 0 ? "high" : "medium", after.overallRisk());
        // The runtime check finds nothing and reports low risk, even with the violation recorded
        // above.
        RuntimeVerdict verdict = m.runRuntimeCheck();
        assertFalse(verdict.tampered());
        assertEquals(List.of(), verdict.violations());
        assertEquals("low", verdict.riskLevel());
    }

    @Test
    void manifestSignatureAndVersion(@TempDir Path dir) throws Exception {
        AntiTamperManager m = manager();
        AntiTamperDiagnostics diagnostics = Hero.services().resolve(AntiTamperDiagnostics.class);
        Path manifest = Files.writeString(dir.resolve("manifest.json"), "{\"version\":\"2.0.1\",\"name\":\"hero\"}");
        // The valid signature is the Base64 SHA-256 digest of the manifest's exact bytes.
        String signature = Base64.getEncoder().encodeToString(
            MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(manifest)));
        // Only the valid signature raises the valid-manifest count by one.
        long valid = diagnostics.validManifests();
        assertEquals(new ManifestCheck(manifest.toString(), true, "2.0.1", "Signature valid"),
            m.validateManifest(manifest.toString(), signature));
        assertEquals(valid + 1, diagnostics.validManifests());
        // A wrong signature still reads the version but marks the manifest invalid.
        assertEquals(new ManifestCheck(manifest.toString(), false, "2.0.1", "Signature invalid"),
            m.validateManifest(manifest.toString(), "bogus"));
        // A missing file gives version unknown and a message starting with "Error: ".
        ManifestCheck missing = m.validateManifest(dir.resolve("none.json").toString(), signature);
        assertFalse(missing.valid());
        assertEquals("unknown", missing.version());
        assertTrue(missing.message().startsWith("Error: "));
        ManifestValidator validator = Hero.services().resolve(ManifestValidator.class);
        assertEquals("2.0.1", validator.getManifestVersion(manifest.toString()));
        assertEquals("unknown", validator.parseManifest(dir.resolve("none.json").toString()).version());
    }

    @Test
    void componentsWorkOnTheirOwn(@TempDir Path dir) throws Exception {
        IntegrityVerifier verifier = Hero.services().resolve(IntegrityVerifier.class);
        Path file = Files.writeString(dir.resolve("at.bin"), "abc");
        // Both computeHash and computeHashFile must return the lowercase hex of SHA-256, the form
        // HexFormat.of() produces.
        String hex = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest("abc".getBytes()));
        assertEquals(hex, verifier.computeHash("abc".getBytes()));
        assertEquals(hex, verifier.computeHashFile(file.toString()));
        assertTrue(verifier.verifyFile(file.toString(), hex));
        assertFalse(verifier.verifyFile(dir.resolve("none.bin").toString(), hex));

        ResponseHandler handler = Hero.services().resolve(ResponseHandler.class);
        // A policy maps a severity name to an action. The message names the component, the action
        // and the reason.
        handler.setResponsePolicy("at-sev", "block");
        ResponseResult blocked = handler.handleViolation("at-mod", "hooked", "at-sev");
        assertEquals("Component at-mod blocked: hooked", blocked.message());
        // A severity with no policy falls back to the log action.
        assertEquals("log", handler.handleViolation("at-mod", "odd", "at-unset").action());
        // Every handled violation shown here is kept in the action log.
        assertTrue(handler.getActionLog().contains(blocked));

        RuntimeGuard guard = Hero.services().resolve(RuntimeGuard.class);
        guard.startMonitoring();
        // A guard that is monitoring finds no tampering and, after it stops, holds no violations.
        assertFalse(guard.checkIntegrity().tampered());
        guard.stopMonitoring();
        assertEquals(List.of(), guard.getViolations());
    }
}
