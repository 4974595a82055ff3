/*
 * Tests InstallationController, resolved once after HeroBootstrap.start(), together with
 * InstallationRegistry, PackageInstaller, RollbackManager, IntegrityVerifier and
 * InstallationDiagnostics resolved beside it. startInstall returns a session that is already
 * completed, with a registry record, an installed core package at the destination, one checkpoint
 * and updated diagnostics counts. The other tests cover refused requests, cancel and resume,
 * environment checks against the JVM and file system, hashing, quarantine and package removal.
 */
package com.mivetix.core.installationmanager;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class InstallationControllerTest {

    private static InstallationController installs;

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
        installs = Hero.services().resolve(InstallationController.class);
    }

    private static InstallRequest request(String url, String dest) {
        // Only the manifest URL and destination vary between requests. The other two fields stay
        // fixed.
        return new InstallRequest(url, "1.20.4", "fabric", dest);
    }

    @Test
    void installCompletesAndIsRecordedWithCheckpoint() {
        String url = "https://im-test/manifest.json";
        InstallationDiagnostics diag = Hero.services().resolve(InstallationDiagnostics.class);
        // This baseline lets the success and verification totals be compared as differences.
        InstallReport before = diag.generateReport();
        InstallationSession s = installs.startInstall(request(url, "/games/im-inst"));
        assertEquals("completed", s.status());
        // A completed session reports progress 1.0, both on the session and through the
        // controller.
        assertEquals(1.0, s.progress());
        assertEquals("completed", installs.getStatus(s.id()));
        assertEquals(1.0, installs.getProgress(s.id()));

        InstallationRecord record = Hero.services().resolve(InstallationRegistry.class).getInstallation(s.id());
        assertEquals(url, record.manifestUrl());
        // A completed install leaves a package named "core" at the requested destination.
        assertTrue(Hero.services().resolve(PackageInstaller.class).getInstalledPackages().stream()
                .anyMatch(p -> p.name().equals("core") && p.destination().equals("/games/im-inst")));

        RollbackManager rollback = Hero.services().resolve(RollbackManager.class);
        List<Checkpoint> cps = rollback.getCheckpoints(s.id());
        // Exactly one checkpoint is created. Rolling back to it succeeds, and an unknown
        // checkpoint id returns false.
        assertEquals(1, cps.size());
        assertTrue(rollback.rollbackToCheckpoint(cps.get(0).id()));
        assertFalse(rollback.rollbackToCheckpoint("im-no-checkpoint"));

        InstallReport after = diag.generateReport();
        // One install adds one success and one passed verification.
        assertEquals(1, after.successfulInstalls() - before.successfulInstalls());
        assertEquals(1, after.passedVerifications() - before.passedVerifications());
    }

    @Test
    void badRequestsAreRefusedAndBlankUrlCountsAsFailure() {
        InstallationDiagnostics diag = Hero.services().resolve(InstallationDiagnostics.class);
        long failed = diag.failedInstalls();
        // A null request returns null and is not counted as a failure.
        assertNull(installs.startInstall(null));
        assertEquals(failed, diag.failedInstalls());
        // A URL of only spaces returns null and is counted as one failure.
        assertNull(installs.startInstall(request("  ", "/games/im-blank")));
        assertEquals(failed + 1, diag.failedInstalls());
    }

    @Test
    void statusCancelAndResume() {
        InstallationSession s = installs.startInstall(request("https://im-test/cancel.json", "/games/im-cancel"));
        // A completed install cannot be resumed.
        assertFalse(installs.resumeInstall(s.id()));
        // Cancelling a completed install still sets its status to "cancelled", and a cancelled
        // install cannot be resumed either.
        installs.cancelInstall(s.id());
        assertEquals("cancelled", installs.getStatus(s.id()));
        assertFalse(installs.resumeInstall(s.id()));
        // An unknown id gives "unknown", progress -1.0, and false on resume.
        assertEquals("unknown", installs.getStatus("im-none"));
        assertEquals(-1.0, installs.getProgress("im-none"));
        assertFalse(installs.resumeInstall("im-none"));
    }

    @Test
    void environmentReportsDiskSpaceNotHeap() {
        EnvironmentCheck env = installs.validateEnvironment();
        assertEquals(System.getProperty("os.name"), env.os());
        // Usable space of the working directory, converted from bytes to MB by dividing by 1024 *
        // 1024.
        long disk = new java.io.File(".").getUsableSpace() / (1024 * 1024);
        // A 1024 MB tolerance allows free disk space to shift between the two reads.
        assertTrue(Math.abs(env.freeDiskMB() - disk) < 1024, env.freeDiskMB() + " vs " + disk);
        // Available RAM equals the JVM's maximum heap in MB.
        assertEquals(Runtime.getRuntime().maxMemory() / (1024 * 1024), env.availableRAMMB());
        // The check passes exactly when there are no warnings, and "Low disk space" appears
        // exactly when free space is under 100 MB.
        assertEquals(env.warnings().isEmpty(), env.pass());
        assertEquals(env.freeDiskMB() < 100, env.warnings().contains("Low disk space"));
    }

    @Test
    void integrityAndUninstall() {
        IntegrityVerifier verifier = Hero.services().resolve(IntegrityVerifier.class);
        String hash = verifier.computeHash("im-pkg");
        // The computed hash is 64 characters long. Verification passes with that hash and fails
        // with "bad".
        assertEquals(64, hash.length());
        assertTrue(verifier.verifyPackage("im-pkg", hash).valid());
        assertFalse(verifier.verifyPackage("im-pkg", "bad").valid());
        verifier.quarantineFile("im-bad-file");
        assertTrue(verifier.getQuarantinedFiles().contains("im-bad-file"));

        PackageInstaller packages = Hero.services().resolve(PackageInstaller.class);
        PackageResult r = packages.installPackage("im-extra", "/games/im-extra");
        // Uninstalling a package succeeds once, and a second attempt on the same id returns false.
        assertTrue(packages.uninstallPackage(r.packageId()));
        assertFalse(packages.uninstallPackage(r.packageId()));
    }
}
