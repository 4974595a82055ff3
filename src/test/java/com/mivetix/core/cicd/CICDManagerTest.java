/*
 * Runs builds through CICDManager and checks the pipeline outcome, promotion and rollback,
 * artifact signing and the diagnostics report. Branch names steer the results: the branches with
 * broken in their names are expected to fail, while the others pass all six stages. triggerBuild
 * returns a record that already carries the final status. Report totals are compared against a
 * snapshot taken first; per-branch counts can be exact because each branch name is used once.
 */
package com.mivetix.core.cicd;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CICDManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static CICDManager cicd() { return Hero.services().resolve(CICDManager.class); }

    @Test
    void mainBuildSucceedsThroughAllStages() {
        BuildRecord b = cicd().triggerBuild("cicd-test-main", "abc");
        assertEquals("success", b.status());
        PipelineExecutor pe = Hero.services().resolve(PipelineExecutor.class);
        assertEquals(List.of("checkout", "build", "test", "analyze", "package", "deploy"), pe.getCompletedStages(b.buildId()));
        BuildStatus s = cicd().getBuildStatus(b.buildId());
        assertEquals("success", s.status());
        assertNull(s.failedStage());
        assertNull(s.errorMessage());
        assertTrue(cicd().getPipelineLog(b.buildId()).stream().anyMatch(l -> l.endsWith("Artifact packaged successfully")));
        // A finished build can no longer be cancelled.
        assertFalse(cicd().cancelBuild(b.buildId()));
    }

    @Test
    void brokenBranchFailsAtTestWithTheStageMessage() {
        BuildRecord b = cicd().triggerBuild("cicd-test-broken", "def");
        assertEquals("failed", b.status());
        BuildStatus s = cicd().getBuildStatus(b.buildId());
        assertEquals("test", s.failedStage());
        assertEquals("Tests failed on broken branch", s.errorMessage());
        // An unknown build id gives a not_found status rather than null.
        assertEquals("not_found", cicd().getBuildStatus("no-such-build").status());
        assertFalse(cicd().cancelBuild("no-such-build"));
    }

    @Test
    void promoteAndRollBackOnlyValidBuildsAndEnvironments() {
        String ok = cicd().triggerBuild("cicd-test-promote", "1").buildId();
        String bad = cicd().triggerBuild("cicd-test-promote-broken", "2").buildId();
        int before = cicd().getDeploymentHistory("staging").size();
        // Promotion needs both a known environment and a successful build; the refused calls add
        // nothing to the history.
        assertFalse(cicd().promoteArtifact(ok, "moon"));
        assertFalse(cicd().promoteArtifact(bad, "staging"));
        assertTrue(cicd().promoteArtifact(ok, "staging"));
        assertTrue(cicd().rollbackDeployment("staging"));
        List<DeploymentRecord> h = cicd().getDeploymentHistory("staging");
        assertEquals(before + 2, h.size());
        // Rollback appends a rolled_back record after the live one instead of rewriting it.
        assertEquals(List.of("live", "rolled_back"), h.subList(before, before + 2).stream().map(DeploymentRecord::status).toList());
        assertFalse(cicd().rollbackDeployment("no-deployments-here"));
    }

    @Test
    void signaturesUseTheLabelledAlgorithmAcrossRotation() throws Exception {
        ArtifactSigner signer = Hero.services().resolve(ArtifactSigner.class);
        byte[] data = "x".getBytes(StandardCharsets.UTF_8);
        long t0 = System.currentTimeMillis();
        // Two rounds check that each signature still matches its algorithm label after a key
        // rotation.
        for (int i = 0; i < 2; i++) {
            SignatureResult r = signer.signArtifact("cicd-test-sign", data);
            // The signature must equal a plain digest of the data under the named algorithm, so it
            // depends on the data alone and not on the key.
            assertArrayEquals(MessageDigest.getInstance(r.algorithm()).digest(data), r.signature());
            assertTrue(signer.verifySignature(data, r.signature()));
            assertFalse(signer.verifySignature("y".getBytes(StandardCharsets.UTF_8), r.signature()));
            assertTrue(signer.rotateSigningKey());
        }
        KeyInfo k = signer.getSigningKeyInfo();
        // The key's creation time is a millisecond timestamp string no earlier than the start of
        // this test.
        assertTrue(Long.parseLong(k.createdAt()) >= t0);
    }

    @Test
    void reportCountsBuildsByBranch() {
        CICDReport before = Hero.services().resolve(CICDDiagnostics.class).generateReport();
        cicd().triggerBuild("cicd-test-report", "a");
        cicd().triggerBuild("cicd-test-report-broken-x", "b");
        CICDReport r = Hero.services().resolve(CICDDiagnostics.class).generateReport();
        assertEquals(before.totalBuilds() + 2, r.totalBuilds());
        assertEquals(before.successfulBuilds() + 1, r.successfulBuilds());
        assertEquals(before.failedBuilds() + 1, r.failedBuilds());
        // Exact per-branch counts hold because these branch names appear only in this test.
        assertEquals(1L, r.buildsByBranch().get("cicd-test-report"));
        assertEquals(1L, r.buildsByBranch().get("cicd-test-report-broken-x"));
    }
}
