package com.mivetix.core.plugin;

import java.util.List;

/** Outcome of validating a plugin manifest: errors make it invalid, warnings do not. */
public record ManifestValidation(boolean valid, List<String> errors, List<String> warnings) {
    public ManifestValidation {
        errors = errors != null ? List.copyOf(errors) : List.of();
        warnings = warnings != null ? List.copyOf(warnings) : List.of();
    }

    /** An invalid result with the given errors and no warnings. */
    public static ManifestValidation failed(List<String> errors) {
        return new ManifestValidation(false, errors, List.of());
    }
}
