package com.mivetix.core.androidlauncher;

import java.util.List;

/**
 * Manifest validation result.
 *
 * @param valid  true if the manifest is valid
 * @param errors list of validation errors, empty if valid
 */
public record ManifestValidation(boolean valid, List<String> errors) {
}
