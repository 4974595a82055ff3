/*
 * Result of one runtime check: tampered flag, violation messages, risk level and check time.
 */
package com.mivetix.core.antitamper;

import java.util.List;

public record RuntimeVerdict(
        boolean tampered,
        List<String> violations,
        String riskLevel,
        long checkedAt
) {}
