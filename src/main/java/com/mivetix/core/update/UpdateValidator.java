/*
 * Checks an UpdateComponent for required fields and compares integrity hashes. The messages from
 * the latest validate call are kept in an instance list, so a validator holds only the result of
 * its most recent check.
 */
package com.mivetix.core.update;

import java.util.ArrayList;
import java.util.List;

public class UpdateValidator {

    private final List<String> errors = new ArrayList<>();

    /**
     * Records every missing field instead of stopping at the first one, so a component with no id
     * and no hash yields two messages. A null component yields only the null message.
     */
    public boolean validate(UpdateComponent component) {
        errors.clear();
        if (component == null) {
            errors.add("Component is null");
            return false;
        }
        if (component.id() == null || component.id().isEmpty()) {
            errors.add("Component ID is required");
        }
        if (component.name() == null || component.name().isEmpty()) {
            errors.add("Component name is required");
        }
        if (component.version() == null) {
            errors.add("Component version is required");
        }
        if (component.integrityHash() == null || component.integrityHash().isEmpty()) {
            errors.add("Integrity hash is required");
        }
        return errors.isEmpty();
    }

    /**
     * Uses an exact, case-sensitive string comparison, and returns false rather than a match when
     * either hash is null.
     */
    public boolean verifyIntegrity(UpdateComponent component, String actualHash) {
        if (component.integrityHash() == null || actualHash == null) {
            return false;
        }
        return component.integrityHash().equals(actualHash);
    }

    public List<String> errors() {
        return List.copyOf(errors);
    }
}
