package com.mivetix.core.copyright;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CopyrightManagerTest {

    /**
     * Milliseconds in one day. Because DAY is a long, 30 * DAY is computed in long arithmetic and
     * gives 2,592,000,000.
     */
    private static final long DAY = 86_400_000L;

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static CopyrightManager cm() { return Hero.services().resolve(CopyrightManager.class); }

    /**
     * Builds a profile for the asset with fixed owner and attribution text. The fifth argument is
     * always true, so only the type, the expiry and the verified flag differ between cases.
     */
    private static LicenseProfile profile(String asset, String type, long expiry, boolean verified) {
        return new LicenseProfile(asset, "owner", type, "attr", true, expiry, verified);
    }

    @Test
    void verificationNeedsAVerifiedUnexpiredLicence() {
        // Expiry is set relative to the wall clock. One licence ends thirty days ahead, one ended
        // a day ago, and one is in date but unverified, so each way of failing is tested on its
        // own.
        long now = System.currentTimeMillis();
        cm().registerLicense("cr-test-ok", profile("cr-test-ok", "GPL-3.0", now + 30 * DAY, true));
        cm().registerLicense("cr-test-old", profile("cr-test-old", "MIT", now - DAY, true));
        cm().registerLicense("cr-test-unver", profile("cr-test-unver", "MIT", now + DAY * 30, false));
        LicenseVerdict ok = cm().verifyLicense("cr-test-ok");
        assertTrue(ok.valid());
        assertEquals("GPL-3.0", ok.licenseType());
        // An expired licence and an unknown asset give different messages, so a lookup miss can be
        // told apart from a failed check.
        assertEquals("License is invalid or expired", cm().verifyLicense("cr-test-old").message());
        assertFalse(cm().verifyLicense("cr-test-unver").valid());
        assertEquals("License not found", cm().verifyLicense("cr-test-none").message());
    }

    @Test
    void reRegisteringCountsEachAssetsVerificationOnce() {
        long far = System.currentTimeMillis() + 30 * DAY;
        // Registering the same asset twice must raise each count by one, not two, so a second
        // registration replaces the first. Registering it again unverified brings the verified
        // count back to its starting value.
        int verified = cm().getLicenseStatus().verifiedLicenses();
        int total = cm().getLicenseStatus().totalLicenses();
        cm().registerLicense("cr-test-twice", profile("cr-test-twice", "MIT", far, true));
        cm().registerLicense("cr-test-twice", profile("cr-test-twice", "MIT", far, true));
        assertEquals(verified + 1, cm().getLicenseStatus().verifiedLicenses());
        assertEquals(total + 1, cm().getLicenseStatus().totalLicenses());
        cm().registerLicense("cr-test-twice", profile("cr-test-twice", "MIT", far, false));
        assertEquals(verified, cm().getLicenseStatus().verifiedLicenses());
    }

    @Test
    void takedownSettlesTheClaimWithAResolvedDispute() {
        // A takedown opens a dispute and resolves it in the same step. The active dispute count
        // therefore ends where it started, while the takedown total rises by one.
        int active = cm().getLicenseStatus().activeDisputes();
        long takedowns = cm().getDiagnostics().generateReport().totalTakedowns();
        ClaimRecord claim = cm().reportCopyrightClaim("cr-test-claimed", "studio", "proof");
        assertEquals("pending", claim.status());
        assertTrue(Hero.services().resolve(CopyrightClaimManager.class).getPendingClaims().contains(claim));
        assertTrue(cm().processTakedown(claim.id()));
        assertEquals("takedown", cm().getClaimManager().getClaimsForAsset("cr-test-claimed").get(0).status());
        List<DisputeRecord> d = cm().getDisputes("cr-test-claimed");
        assertEquals(1, d.size());
        assertEquals("resolved", d.get(0).status());
        assertEquals(active, cm().getLicenseStatus().activeDisputes());
        // This report comes from diagnostics resolved straight from the registry, yet it reflects
        // the takedown made through the manager.
        assertEquals(takedowns + 1, Hero.services().resolve(CopyrightDiagnostics.class).generateReport().totalTakedowns());
        // An unknown claim id returns false instead of throwing.
        assertFalse(cm().processTakedown("no-such-claim"));
    }

    @Test
    void compatibilityIsCheckedAgainstTheRegisteredLicence() {
        long far = System.currentTimeMillis() + 30 * DAY;
        // Compatibility follows the asset's registered licence type. The GPL-3.0 asset gives an
        // incompatible result that names that licence, the MIT asset passes, and the SBOM lists
        // exactly the one licence.
        cm().registerLicense("cr-test-gpl", profile("cr-test-gpl", "GPL-3.0", far, true));
        cm().registerLicense("cr-test-mit", profile("cr-test-mit", "MIT", far, true));
        SBOMGenerator sbom = Hero.services().resolve(SBOMGenerator.class);
        assertEquals(new CompatibilityResult(false, List.of("GPL-3.0"), "Incompatible licenses found: GPL-3.0"),
                sbom.checkLicenseCompatibility("cr-test-gpl"));
        assertTrue(sbom.checkLicenseCompatibility("cr-test-mit").compatible());
        assertEquals(List.of("GPL-3.0"), cm().getSbomGenerator().generateSBOM("cr-test-gpl").licenses());
    }
}
