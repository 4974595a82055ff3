package com.mivetix.core.assetpipeline;

import java.util.List;

/** Outcome of checking asset data against a content type: valid, or the problems found. */
public record ValidationVerdict(boolean valid, List<String> errors, String contentType) {
    public ValidationVerdict {
        errors = errors == null ? List.of() : List.copyOf(errors);
    }
}
