/*
 * Result of validating a manifest: a flag and the list of failed checks, which is empty when
 * valid.
 */
package com.mivetix.core.installationmanager;

import java.util.List;

public record ManifestValidity(
    boolean valid,
    List<String> errors
) {}
