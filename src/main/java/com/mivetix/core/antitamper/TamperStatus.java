/*
 * Summary returned by AntiTamperManager.getStatus: protection flag, check counts, violation count
 * and overall risk.
 */
package com.mivetix.core.antitamper;

public record TamperStatus(
        boolean protected_,
        int checksPassed,
        int checksFailed,
        int violations,
        String overallRisk
) {
    /**
     * Rejects negative counts with IllegalArgumentException; the flag and risk string are not
     * checked.
     */
    public TamperStatus {
        if (checksPassed < 0) throw new IllegalArgumentException("checksPassed must be non-negative");
        if (checksFailed < 0) throw new IllegalArgumentException("checksFailed must be non-negative");
        if (violations < 0) throw new IllegalArgumentException("violations must be non-negative");
    }
}
