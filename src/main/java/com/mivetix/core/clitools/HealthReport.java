/*
 * Health flag with its lists of warnings and errors.
 */
package com.mivetix.core.clitools;

import java.util.List;

public record HealthReport(boolean healthy, List<String> warnings, List<String> errors) {}
