/*
 * Checks a release manifest against required fields and collects one message for each rule it
 * breaks.
 */
package com.mivetix.core.release;

import java.util.ArrayList;
import java.util.List;

/** Validates release artifacts and manifests. */
public class ReleaseValidator {
    /**
     * Holds messages from the most recent validate call only, because each call clears it first.
     */
    private final List<String> errors = new ArrayList<>();

    public boolean validate(ReleaseManifest manifest) {
        errors.clear();
        // A null manifest stops at a single message, since the other checks would dereference it.
        if (manifest == null) { errors.add("Manifest is null"); return false; }
        if (manifest.version() == null) errors.add("Version is required");
        // Versions at or below VersionInfo.ZERO fail; the null guard keeps a missing version to
        // the single "required" message and avoids calling compareTo on null.
        if (manifest.version() != null && manifest.version().compareTo(VersionInfo.ZERO) <= 0)
            errors.add("Version must be greater than 0.0.0");
        if (manifest.channel() == null) errors.add("Release channel is required");
        if (manifest.artifacts() == null || manifest.artifacts().isEmpty())
            errors.add("At least one artifact is required");
        if (manifest.signature() == null || manifest.signature().isEmpty())
            errors.add("Signature is required");
        if (manifest.releaseDate() == null) errors.add("Release date is required");
        // Every rule runs before the result is returned, so a manifest missing both signature and
        // date yields two messages.
        return errors.isEmpty();
    }

    /**
     * Returns a copy, so later validate calls do not alter a list already handed out.
     */
    public List<String> errors() { return List.copyOf(errors); }
}
