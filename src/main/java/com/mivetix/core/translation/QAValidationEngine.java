/*
 * Grades translation values into error, warning or info issues by simple content checks. Every
 * result is kept in an in-memory history keyed by a sequential "vi-" id. Bundle validation runs
 * the single-value check on each entry and tags the issues with a job id built from the locale.
 * The stats method counts the whole history by severity.
 */
package com.mivetix.core.translation;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class QAValidationEngine {
    private static final Logger log = LoggerFactory.getLogger(QAValidationEngine.class);

    private final ConcurrentHashMap<String, ValidationIssue> validationHistory = new ConcurrentHashMap<>();
    private final AtomicLong counter = new AtomicLong();
    private final ConcurrentHashMap<String, String> rules = new ConcurrentHashMap<>();

    public ValidationIssue validateTranslation(String jobId, String key, String value) {
        String id = "vi-" + counter.incrementAndGet();
        String severity;
        String message;
        // Null, empty or whitespace-only text such as " " is an error. A single character such as
        // "a" is a warning. Anything of length two or more, such as "ok", is info.
        if (value == null || value.isBlank()) {
            severity = "error";
            message = "Translation value is empty";
        } else if (value.length() < 2) {
            severity = "warning";
            message = "Translation value too short";
        } else {
            severity = "info";
            message = "Translation valid";
        }
        ValidationIssue issue = new ValidationIssue(id, jobId, key, message, severity);
        // Each call is stored, including "info" results, so the history grows with every value
        // validated.
        validationHistory.put(id, issue);
        log.info("Validation result for {} key {}: {}", jobId, key, severity);
        return issue;
    }

    public List<ValidationIssue> validateBundle(String locale, Map<String, String> translations) {
        ArrayList<ValidationIssue> issues = new ArrayList<>();
        for (Map.Entry<String, String> entry : translations.entrySet()) {
            // For locale "fr" every issue carries job id "bundle-fr"; the order follows the
            // iteration order of the given map.
            issues.add(validateTranslation("bundle-" + locale, entry.getKey(), entry.getValue()));
        }
        return issues;
    }

    public List<ValidationIssue> getValidationHistory() {
        return List.copyOf(validationHistory.values());
    }

    public Map<String, Long> getValidationStats() {
        long errors = 0, warnings = 0, info = 0;
        for (ValidationIssue issue : validationHistory.values()) {
            // Any severity other than "error" or "warning" is counted as info; this class produces
            // only those three labels.
            switch (issue.severity()) {
                case "error" -> errors++;
                case "warning" -> warnings++;
                default -> info++;
            }
        }
        // The returned map is immutable and always has all three keys, even when the counts are
        // zero.
        return Map.of("errors", errors, "warnings", warnings, "info", info);
    }

    public void setValidationRule(String key, String value) {
        rules.put(key, value);
        log.info("Validation rule set: {} = {}", key, value);
    }
}
