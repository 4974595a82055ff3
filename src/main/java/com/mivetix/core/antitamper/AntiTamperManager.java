/*
 * Coordinates the anti-tamper checks. It hands class-path, asset, manifest and runtime checks to
 * the verifier, validator and guard, forwards each outcome to the shared AntiTamperDiagnostics,
 * and passes detected tampering to the ResponseHandler. Integrity and asset checks also update two
 * local counters, which getStatus combines with the diagnostics' violation total.
 */
package com.mivetix.core.antitamper;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

public class AntiTamperManager {

    private static final Logger log = LoggerFactory.getLogger(AntiTamperManager.class);

    private final IntegrityVerifier integrityVerifier;
    private final ManifestValidator manifestValidator;
    private final RuntimeGuard runtimeGuard;
    private final ResponseHandler responseHandler;
    private final AntiTamperDiagnostics diagnostics;
    /**
     * Only integrity and asset checks move these counters; they drive protected_ and the "high"
     * risk in getStatus.
     */
    private int checksPassed = 0;
    private int checksFailed = 0;

    public AntiTamperManager(IntegrityVerifier integrityVerifier, ManifestValidator manifestValidator,
                             RuntimeGuard runtimeGuard, ResponseHandler responseHandler,
                             AntiTamperDiagnostics diagnostics) {
        this.integrityVerifier = integrityVerifier;
        this.manifestValidator = manifestValidator;
        this.runtimeGuard = runtimeGuard;
        this.responseHandler = responseHandler;
        this.diagnostics = diagnostics;
    }

    public IntegrityReport verifyStartupIntegrity() {
        String classPath = System.getProperty("java.class.path", ".");
        long start = System.currentTimeMillis();
        boolean intact = true;
        int total = 0, verified = 0, failed = 0;
        // File.pathSeparator is ':' on Unix-like systems and ';' on Windows. For example,
        // "classes:lib.jar" gives a directory that is walked file by file and a jar that is hashed
        // as one file, so three readable class files and a readable jar sum to total 4, verified
        // 4, failed 0.
        for (String entry : classPath.split(File.pathSeparator)) {
            IntegrityReport part;
            if (Files.isDirectory(Path.of(entry))) {
                part = integrityVerifier.verifyDirectory(entry);
            } else {
                // A jar or other file counts as verified when it can be read and hashed
                boolean ok = !integrityVerifier.computeHashFile(entry).isEmpty();
                part = new IntegrityReport(entry, ok, 1, ok ? 1 : 0, ok ? 0 : 1, 0);
            }
            // A single entry that is not intact marks the combined report compromised.
            intact &= part.intact();
            total += part.totalFiles();
            verified += part.verifiedFiles();
            failed += part.failedFiles();
        }
        IntegrityReport report = new IntegrityReport(classPath, intact, total, verified, failed,
                System.currentTimeMillis() - start);
        // One diagnostics check is recorded for the whole class path, not one per entry.
        diagnostics.recordIntegrityCheck(report.intact());
        if (report.intact()) {
            checksPassed++;
        } else {
            checksFailed++;
        }
        log.info("Startup integrity: {}", report.intact() ? "intact" : "compromised");
        return report;
    }

    public boolean verifyAssetIntegrity(String assetId, byte[] data) {
        // Only checks that a hash could be computed for the data
        String hash = integrityVerifier.computeHash(data);
        boolean verified = hash != null && !hash.isEmpty();
        diagnostics.recordIntegrityCheck(verified);
        if (verified) {
            checksPassed++;
        } else {
            checksFailed++;
        }
        return verified;
    }

    public ManifestCheck validateManifest(String manifestPath, String expectedSignature) {
        ManifestCheck check = manifestValidator.validate(manifestPath, expectedSignature);
        diagnostics.recordManifestValidation(check.valid());
        return check;
    }

    public RuntimeVerdict runRuntimeCheck() {
        RuntimeVerdict verdict = runtimeGuard.checkIntegrity();
        if (verdict.tampered()) {
            // One violation is recorded per message, all under the verdict's risk level. For
            // example, two messages at "critical" add 2 to the total and 2 to the critical count.
            for (String v : verdict.violations()) {
                diagnostics.recordViolation(verdict.riskLevel());
            }
        }
        return verdict;
    }

    public ResponseResult handleTamperDetected(String component, String reason) {
        // Always handled as "critical", so the action is whatever policy is mapped to that
        // severity, which is "shutdown" by default.
        diagnostics.recordViolation("critical");
        ResponseResult result = responseHandler.handleViolation(component, reason, "critical");
        return result;
    }

    public TamperStatus getStatus() {
        int violations = diagnostics.totalViolations() > 0 ? (int) diagnostics.totalViolations() : 0;
        // Any failed check gives "high" even with no violations; otherwise any violation gives
        // "medium". For example, 3 passed, 0 failed and 2 violations yields protected true and
        // risk "medium".
        String risk = checksFailed > 0 ? "high" : (violations > 0 ? "medium" : "low");
        return new TamperStatus(
                checksFailed == 0,
                checksPassed,
                checksFailed,
                violations,
                risk
        );
    }
}
