/*
 * Result of validating one manifest: path, signature validity, extracted version and message.
 */
package com.mivetix.core.antitamper;

public record ManifestCheck(
        String path,
        boolean valid,
        String version,
        String message
) {}
