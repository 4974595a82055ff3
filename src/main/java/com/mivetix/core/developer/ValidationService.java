/*
 * Holds validation rules grouped by a target name and runs them against a context map. validate
 * runs every rule for the target in registration order and records pass or fail for each without
 * stopping at the first failure; validateAll reduces that list to one boolean.
 */
package com.mivetix.core.developer;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 验证服务，验证配置、数据和依赖
 */
public class ValidationService {
    private static final Logger log = LoggerFactory.getLogger(ValidationService.class);

    @FunctionalInterface
    public interface ValidationCheck {
        boolean test(Map<String, Object> context);
    }

    public record ValidationRule(String name, String description, ValidationCheck check) {}
    public record ValidationResult(String name, String description, boolean passed) {}

    private final Map<String, List<ValidationRule>> rules;

    public ValidationService() {
        this.rules = new ConcurrentHashMap<>();
    }

    public void registerRule(String target, ValidationRule rule) {
        // The list for a target is created on first use, and later rules are appended to it.
        rules.computeIfAbsent(target, k -> new java.util.ArrayList<>()).add(rule);
        log.debug("Registered validation rule for {}: {}", target, rule.name());
    }

    /**
     * 执行验证
     */
    public List<ValidationResult> validate(String target, Map<String, Object> context) {
        // An unknown target has no rules, so validate returns an empty list.
        List<ValidationRule> targetRules = rules.getOrDefault(target, List.of());
        List<ValidationResult> results = new java.util.ArrayList<>();
        for (ValidationRule rule : targetRules) {
            // An exception thrown by a check is not caught and ends the whole validation call.
            boolean passed = rule.check().test(context);
            results.add(new ValidationResult(rule.name(), rule.description(), passed));
            if (!passed) {
                log.warn("Validation failed for {}: {} - {}", target, rule.name(), rule.description());
            }
        }
        return results;
    }

    public boolean validateAll(String target, Map<String, Object> context) {
        // With no rules this returns true, since allMatch on an empty stream is true; with results
        // pass and fail it returns false.
        return validate(target, context).stream().allMatch(ValidationResult::passed);
    }

    public List<ValidationRule> getRules(String target) {
        return List.copyOf(rules.getOrDefault(target, List.of()));
    }

    public void clearRules(String target) {
        rules.remove(target);
    }
}
