/*
 * Graph check outcome: validity flag plus error and warning messages.
 */
package com.mivetix.core.featureregistry;

import java.util.List;

public record ValidationResult(boolean valid, List<String> errors,
        List<String> warnings) {}
