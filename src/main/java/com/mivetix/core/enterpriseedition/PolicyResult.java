package com.mivetix.core.enterpriseedition;

import java.time.Instant;
import java.util.List;

/**
 * Outcome of one policy check; compliant exactly when violations is empty.
 */
public record PolicyResult(String policyId, String policyName, boolean compliant, List<String> violations, Instant evaluatedAt) {}
