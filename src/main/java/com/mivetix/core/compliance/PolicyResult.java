/*
 * Outcome of one evaluation: pass flag, each failure message and a summary.
 */
package com.mivetix.core.compliance;

import java.util.List;

public record PolicyResult(
    String policyId,
    boolean passed,
    List<String> violations,
    String message
) {}
