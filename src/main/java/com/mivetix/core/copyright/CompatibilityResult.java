/*
 * Outcome of a license check, listing which asset licenses matched the blocked list.
 */
package com.mivetix.core.copyright;

import java.util.List;

public record CompatibilityResult(
        boolean compatible, List<String> incompatibleLicenses, String message
) {}
