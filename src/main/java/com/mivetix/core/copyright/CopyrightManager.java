package com.mivetix.core.copyright;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class CopyrightManager {

    private static final Logger log = LoggerFactory.getLogger(CopyrightManager.class);

    private final LicenseRegistry licenseRegistry = new LicenseRegistry();
    private final CopyrightClaimManager claimManager = new CopyrightClaimManager();
    private final SBOMGenerator sbomGenerator = new SBOMGenerator();
    private final CopyrightDiagnostics diagnostics = new CopyrightDiagnostics();

    private final Map<String, List<DisputeRecord>> disputes = new ConcurrentHashMap<>();
    private final AtomicInteger verifiedLicenseCount = new AtomicInteger();

    public void registerLicense(String assetId, LicenseProfile profile) {
        // The old profile is read first so that replacing a verified license removes its count
        // before the new one is added: registering one asset as verified and then as unverified
        // leaves the count at 0, not 1.
        LicenseProfile previous = licenseRegistry.get(assetId);
        if (previous != null && previous.verified()) {
            verifiedLicenseCount.decrementAndGet();
        }
        licenseRegistry.register(assetId, profile);
        sbomGenerator.setAssetLicenses(assetId, List.of(profile.licenseType()));
        if (profile.verified()) {
            verifiedLicenseCount.incrementAndGet();
        }
        diagnostics.recordLicenseRegistered();
    }

    public LicenseProfile getLicense(String assetId) {
        return licenseRegistry.get(assetId);
    }

    public LicenseVerdict verifyLicense(String assetId) {
        LicenseProfile profile = licenseRegistry.get(assetId);
        if (profile == null) {
            return new LicenseVerdict(false, "unknown", "License not found", System.currentTimeMillis());
        }
        // Valid only if the profile is verified and its expiry is strictly after now, so an expiry
        // equal to the current millisecond counts as expired.
        boolean valid = profile.verified() && profile.expiryDate() > System.currentTimeMillis();
        String message = valid ? "License is valid" : "License is invalid or expired";
        return new LicenseVerdict(valid, profile.licenseType(), message, System.currentTimeMillis());
    }

    public ClaimRecord reportCopyrightClaim(String assetId, String claimant, String evidence) {
        diagnostics.recordClaimFiled();
        return claimManager.fileClaim(assetId, claimant, evidence, "Copyright claim");
    }

    public boolean processTakedown(String claimId) {
        ClaimRecord claim = claimManager.getClaim(claimId);
        // The claim is fetched first because the dispute needs its asset and claimant. There is no
        // status check, so a repeat call counts another takedown and adds another dispute.
        if (claim == null) return false;
        boolean processed = claimManager.processClaim(claimId, "takedown");
        if (processed) {
            diagnostics.recordTakedown();
            DisputeRecord dispute = new DisputeRecord(
                    UUID.randomUUID().toString(), claimId, claim.claimant(),
                    "Takedown processed", "resolved", System.currentTimeMillis()
            );
            disputes.computeIfAbsent(claim.assetId(), k -> new CopyOnWriteArrayList<>()).add(dispute);
        }
        return processed;
    }

    public List<DisputeRecord> getDisputes(String assetId) {
        return disputes.getOrDefault(assetId, List.of());
    }

    public CopyrightClaimManager getClaimManager() {
        return claimManager;
    }

    public SBOMGenerator getSbomGenerator() {
        return sbomGenerator;
    }

    public CopyrightDiagnostics getDiagnostics() {
        return diagnostics;
    }

    public LicenseStatus getLicenseStatus() {
        int total = licenseRegistry.count();
        // licenses expiring within the next 24 hours
        int expiringSoon = licenseRegistry.getExpiringLicenses(86_400_000L).size();
        int activeDisputes = 0;
        // Disputes created by processTakedown are stored as "resolved", so they do not add to this
        // count.
        for (List<DisputeRecord> dlist : disputes.values()) {
            activeDisputes += (int) dlist.stream().filter(d -> !"resolved".equals(d.status())).count();
        }
        return new LicenseStatus(total, expiringSoon, activeDisputes, verifiedLicenseCount.get());
    }
}
