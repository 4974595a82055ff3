/*
 * Checks response strings in two independent ways. validate runs every registered named predicate
 * in registration order and collects the names of those that fail, while validateSafe applies
 * fixed null, length and content checks without consulting the registry. The constructor registers
 * three predicates, and any of them can be replaced or removed by name. strictMode changes only
 * the error message that validate returns on failure, not the valid flag.
 */
package com.mivetix.core.assistant;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * Validates model responses against configurable criteria.
 */
public class ResponseValidator {

    private static final Logger log = LoggerFactory.getLogger(ResponseValidator.class);

    public record ValidationResult(
            boolean valid,
            List<String> failures,
            String errorMessage
    ) {}

    /**
     * Matches "data:" only when no letter or digit comes right before it; input is lowercased
     * before matching.
     */
    private static final Pattern DATA_URI = Pattern.compile("(?<![\\p{L}\\p{N}])data:");
    /**
     * LinkedHashMap keeps registration order, so failures are listed in that order; registering an
     * existing name replaces the predicate but keeps its original position.
     */
    private final Map<String, Predicate<String>> validators = new LinkedHashMap<>();
    private volatile boolean strictMode = false;

    public ResponseValidator() {
        register("non-empty", response -> response != null && !response.isBlank());
        register("max-length", response -> response.length() <= 32000);
        // Rejects control characters below code 32 except newline, carriage return and tab.
        register("no-control-chars", response -> response.chars().noneMatch(c -> c < 32 && c != '\n' && c != '\r' && c != '\t'));
    }

    public void register(String name, Predicate<String> validator) {
        validators.put(name, validator);
    }

    public boolean unregister(String name) {
        return validators.remove(name) != null;
    }

    public ValidationResult validate(String response) {
        ArrayList<String> failures = new ArrayList<>();
        for (Map.Entry<String, Predicate<String>> entry : validators.entrySet()) {
            if (!entry.getValue().test(response)) {
                failures.add(entry.getKey());
            }
        }

        if (!failures.isEmpty()) {
            // Logs at most the first 50 characters of the response.
            log.warn("Response validation failed: {} (failures: {})", response.substring(0, Math.min(50, response.length())), failures);
            if (strictMode) {
                return new ValidationResult(false, failures, "Response rejected by strict validation");
            }
        }

        // On the non-strict path, valid reflects whether any predicate failed, and the error
        // message stays null even when failures exist.
        return new ValidationResult(failures.isEmpty(), failures, null);
    }

    public ValidationResult validateSafe(String response) {
        if (response == null) {
            return new ValidationResult(false, List.of("null"), "Response is null");
        }
        // This limit is 64000, twice the 32000 used by the max-length predicate, and is checked
        // independently of it.
        if (response.length() > 64000) {
            return new ValidationResult(false, List.of("max-length"), "Response exceeds maximum length");
        }
        // Patterns are checked in this order and the first hit returns; every match yields the
        // same single "dangerous-content" failure name.
        List<String> dangerous = List.of("<script>", "javascript:", "data:");
        for (String pattern : dangerous) {
            String lower = response.toLowerCase(java.util.Locale.ROOT);
            // "data:" counts only where it starts a word, so "metadata:" is not a data URI
            if ("data:".equals(pattern) ? DATA_URI.matcher(lower).find() : lower.contains(pattern)) {
                return new ValidationResult(false, List.of("dangerous-content"), "Response contains potentially dangerous content");
            }
        }
        return new ValidationResult(true, List.of(), null);
    }

    public void setStrictMode(boolean strict) {
        this.strictMode = strict;
    }

    public boolean isStrictMode() {
        return strictMode;
    }

    public List<String> getValidatorNames() {
        return List.copyOf(validators.keySet());
    }

    public int validatorCount() {
        return validators.size();
    }

    public void clear() {
        validators.clear();
    }
}
