/*
 * Decides whether an object satisfies a schema: a null object fails, then each required field must
 * be present, then every added rule must pass, stopping at the first failure. Field presence is
 * only checked by key on Map objects; any other object counts as having every field. Constraint
 * results are memoized by constraint text plus the value's string form, so values with equal
 * strings share one cached answer until clearCache. SerializationManager calls validate before
 * encoding and after decoding.
 */
package com.mivetix.core.serialization;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ValidationEngine {

    private static final Logger log = LoggerFactory.getLogger(ValidationEngine.class);

    private final List<ValidationRule> rules = new ArrayList<>();
    private final Map<String, Boolean> constraintCache = new ConcurrentHashMap<>();

    public void addRule(ValidationRule rule) {
        rules.add(rule);
    }

    public boolean validate(SchemaDefinition schema, Object object) {
        if (object == null) {
            log.warn("Validation failed: object is null for schema {}", schema.schemaId());
            return false;
        }
        for (FieldDefinition field : schema.fields()) {
            if (field.required() && !hasField(object, field.name())) {
                log.warn("Validation failed: missing required field {}", field.name());
                return false;
            }
        }
        for (ValidationRule rule : rules) {
            if (!rule.validate(schema, object)) {
                log.warn("Validation rule failed: {}", rule.name());
                return false;
            }
        }
        return true;
    }

    public boolean checkConstraint(String constraint, Object value) {
        String key = constraint + ":" + (value != null ? value.toString() : "null");
        // Example: constraint min with value 5 caches under min:5; a null value uses min:null.
        return constraintCache.computeIfAbsent(key, k -> evaluateConstraint(constraint, value));
    }

    public void clearCache() {
        constraintCache.clear();
    }

    private boolean hasField(Object object, String fieldName) {
        if (object instanceof Map<?, ?> map) {
            return map.containsKey(fieldName);
        }
        return true;
    }

    private boolean evaluateConstraint(String constraint, Object value) {
        // placeholder for constraint evaluation logic
        return true;
    }

    public interface ValidationRule {
        String name();
        boolean validate(SchemaDefinition schema, Object object);
    }
}
