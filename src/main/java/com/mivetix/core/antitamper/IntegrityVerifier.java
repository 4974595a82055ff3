/*
 * Hashes files and byte arrays with SHA-256 and checks single files or whole directory trees.
 * verifyFile compares a file's lowercase hex digest with an expected value, while verifyDirectory
 * counts which files can be read and hashed. Every directory outcome is appended to a history,
 * which callers receive as a copy. The hash helpers signal failure with an empty string instead of
 * an exception.
 */
package com.mivetix.core.antitamper;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IntegrityVerifier {

    private static final Logger log = LoggerFactory.getLogger(IntegrityVerifier.class);
    /**
     * Append-only record of every verifyDirectory result, failures included; copy-on-write lets
     * getVerificationHistory copy it while other threads append.
     */
    private final CopyOnWriteArrayList<IntegrityReport> history;

    public IntegrityVerifier() {
        this.history = new CopyOnWriteArrayList<>();
    }

    public boolean verifyFile(String filePath, String expectedHash) {
        try {
            String computed = computeHashFile(filePath);
            // The comparison is exact and case-sensitive, so an expected hash in uppercase hex
            // never matches. A read failure yields "", which mismatches any non-empty expected
            // hash.
            boolean match = computed.equals(expectedHash);
            log.info("File {} integrity check: {}", filePath, match ? "passed" : "failed");
            return match;
        } catch (Exception e) {
            log.error("Failed to verify file {}", filePath, e);
            return false;
        }
    }

    public IntegrityReport verifyDirectory(String directoryPath) {
        long start = System.currentTimeMillis();
        try {
            Path dir = Paths.get(directoryPath);
            // A missing path or a regular file yields intact false with all counts zero.
            if (!Files.exists(dir) || !Files.isDirectory(dir)) {
                IntegrityReport report = new IntegrityReport(
                        directoryPath, false, 0, 0, 0,
                        System.currentTimeMillis() - start
                );
                history.add(report);
                return report;
            }

            // Files.walk descends into all subdirectories, so nested files count too; directories
            // themselves are filtered out.
            List<Path> files = Files.walk(dir)
                    .filter(Files::isRegularFile)
                    .toList();

            int total = files.size();
            int verified = 0;
            int failed = 0;

            // A file counts as verified when it can be read and hashed
            for (Path f : files) {
                // A file that cannot be read counts as failed and makes the report not intact.
                try {
                    byte[] data = Files.readAllBytes(f);
                    MessageDigest md = MessageDigest.getInstance("SHA-256");
                    md.update(data);
                    verified++;
                } catch (Exception e) {
                    failed++;
                }
            }

            boolean intact = failed == 0;
            IntegrityReport report = new IntegrityReport(
                    directoryPath, intact, total, verified, failed,
                    System.currentTimeMillis() - start
            );
            history.add(report);
            return report;

        } catch (Exception e) {
            // Failures of the walk itself, rather than of single files, end up here and produce a
            // zero-count, not-intact report.
            log.error("Failed to verify directory {}", directoryPath, e);
            IntegrityReport report = new IntegrityReport(
                    directoryPath, false, 0, 0, 0,
                    System.currentTimeMillis() - start
            );
            history.add(report);
            return report;
        }
    }

    public String computeHash(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest(data);
            // HexFormat.of() gives lowercase hex, so a SHA-256 digest becomes 64 characters.
            return HexFormat.of().formatHex(hash);
        } catch (NoSuchAlgorithmException e) {
            log.error("SHA-256 not available", e);
            return "";
        }
    }

    public String computeHashFile(String filePath) {
        try {
            byte[] data = Files.readAllBytes(Paths.get(filePath));
            return computeHash(data);
        } catch (Exception e) {
            log.error("Failed to compute hash for {}", filePath, e);
            // Read failures return "" instead of throwing; callers detect failure by checking for
            // an empty result.
            return "";
        }
    }

    public List<IntegrityReport> getVerificationHistory() {
        // Returns an unmodifiable copy, so callers see a fixed snapshot.
        return List.copyOf(history);
    }
}
