package com.mivetix.core.copyright;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CopyrightClaimManager {

    private static final Logger log = LoggerFactory.getLogger(CopyrightClaimManager.class);

    private final Map<String, ClaimRecord> claims = new ConcurrentHashMap<>();
    /**
     * Per-asset id lists are copy-on-write, so getClaimsForAsset can iterate one while new ids are
     * appended to it.
     */
    private final Map<String, List<String>> assetClaims = new ConcurrentHashMap<>();

    public ClaimRecord fileClaim(String assetId, String claimant, String evidence, String description) {
        String id = UUID.randomUUID().toString();
        ClaimRecord claim = new ClaimRecord(id, assetId, claimant, evidence, "pending", System.currentTimeMillis());
        claims.put(id, claim);
        assetClaims.computeIfAbsent(assetId, k -> new CopyOnWriteArrayList<>()).add(id);
        log.info("Claim filed: {} for asset {} by {}", id, assetId, claimant);
        return claim;
    }

    public boolean processClaim(String claimId, String decision) {
        ClaimRecord claim = claims.get(claimId);
        if (claim == null) {
            log.warn("Claim not found: {}", claimId);
            return false;
        }
        ClaimRecord updated = new ClaimRecord(claim.id(), claim.assetId(), claim.claimant(),
                claim.evidence(), decision, claim.filedAt());
        claims.put(claimId, updated);
        log.info("Claim {} processed: {}", claimId, decision);
        return true;
    }

    public ClaimRecord getClaim(String claimId) {
        return claims.get(claimId);
    }

    public List<ClaimRecord> getClaimsForAsset(String assetId) {
        // An unknown asset gives an empty list, and ids without a stored record are skipped below.
        List<String> ids = assetClaims.getOrDefault(assetId, List.of());
        List<ClaimRecord> result = new ArrayList<>();
        for (String id : ids) {
            ClaimRecord c = claims.get(id);
            if (c != null) result.add(c);
        }
        return result;
    }

    public List<ClaimRecord> getPendingClaims() {
        List<ClaimRecord> result = new ArrayList<>();
        for (ClaimRecord c : claims.values()) {
            // This is an exact match, so any decision string other than "pending" drops the claim
            // from this list.
            if ("pending".equals(c.status())) {
                result.add(c);
            }
        }
        return result;
    }
}
