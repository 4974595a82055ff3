/*
 * Validation result whose valid flag is set only when errors is empty.
 */
package com.mivetix.core.crashanalytics;

import java.util.List;

public record ValidationOutcome(boolean valid, List<String> errors) {
}
