/*
 * Holds event schemas by version string and checks an event against the schema named by its
 * schemaVersion. Validation fails when no schema is registered for that version, or when a
 * required field is missing or empty. All missing fields are collected into one error list instead
 * of stopping at the first. Only a fixed set of field names can be matched to event values.
 */
package com.mivetix.core.analyticsservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SchemaValidator {
    private static final Logger log = LoggerFactory.getLogger(SchemaValidator.class);

    private final Map<String, EventSchema> schemas = new ConcurrentHashMap<>();
    /**
     * Counts successful registrations, so registering the same version twice counts two while the
     * map holds one schema.
     */
    private final AtomicInteger count = new AtomicInteger();

    public void registerSchema(String version, EventSchema schema) {
        if (version == null || schema == null) {
            log.warn("Cannot register schema with null arguments");
            return;
        }
        // The map key is the version argument, not schema.version(), and nothing here checks that
        // the two match.
        schemas.put(version, schema);
        count.incrementAndGet();
        log.info("Registered schema version {}", version);
    }

    public ValidationResult validate(AnalyticsEvent event) {
        if (event == null || event.schemaVersion() == null) {
            return new ValidationResult(false, List.of("null event or schema version"));
        }
        EventSchema schema = schemas.get(event.schemaVersion());
        if (schema == null) {
            return new ValidationResult(false, List.of("unknown schema version: " + event.schemaVersion()));
        }
        ArrayList<String> errors = new ArrayList<>();
        for (String field : schema.requiredFields()) {
            // Only eventId, userId, eventType and timestamp map to event values. Any other
            // required field name resolves to null and is always reported as missing.
            String value = switch (field) {
                case "eventId" -> event.eventId();
                case "userId" -> event.userId();
                case "eventType" -> event.eventType();
                // timestamp is a primitive long, so String.valueOf always gives a non-empty
                // string, and this field never fails, even when it is 0.
                case "timestamp" -> String.valueOf(event.timestamp());
                default -> null;
            };
            // A null or empty string counts as missing; for example, a userId of "" fails when
            // userId is required.
            if (value == null || value.isEmpty()) {
                errors.add("missing required field: " + field);
            }
        }
        if (!errors.isEmpty()) {
            log.warn("Event {} failed validation: {}", event.eventId(), errors);
            return new ValidationResult(false, List.copyOf(errors));
        }
        log.info("Event {} validated against schema {}", event.eventId(), event.schemaVersion());
        return new ValidationResult(true, List.of());
    }

    /**
     * Validates each event on its own, in input order; a null element gives a failed result.
     */
    public List<ValidationResult> validateBatch(List<AnalyticsEvent> events) {
        if (events == null) {
            return List.of();
        }
        ArrayList<ValidationResult> results = new ArrayList<>();
        for (AnalyticsEvent event : events) {
            results.add(validate(event));
        }
        return List.copyOf(results);
    }

    public EventSchema getSchema(String version) {
        if (version == null) {
            return null;
        }
        return schemas.get(version);
    }

    public int schemaCount() {
        return count.get();
    }
}
