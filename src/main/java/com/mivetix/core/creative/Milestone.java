/*
 * Immutable milestone. Completing one returns a copy with completed set to true and every other
 * field kept, including its creation time.
 */
package com.mivetix.core.creative;

import java.time.Instant;

public record Milestone(String milestoneId, String title, String description, boolean completed, Instant created) {
    public Milestone complete() {
        return new Milestone(milestoneId, title, description, true, created);
    }
}
