/*
 * Checks a circuit against four independent rules and gathers every failure, not only the first.
 * Each broken rule adds one message to the error list, the result is valid only when that list is
 * empty, and a failed check is logged as a warning.
 */
package com.mivetix.core.airedstone;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Validates redstone circuit blueprints for correctness.
 */
public class CircuitValidator {

    private static final Logger log = LoggerFactory.getLogger(CircuitValidator.class);

    public record ValidationResult(boolean valid, List<String> errors) {}

    public ValidationResult validate(CircuitManager.Circuit circuit) {
        List<String> errors = new ArrayList<>();

        if (circuit.name() == null || circuit.name().isBlank()) {
            errors.add("Circuit name must not be empty");
        }
        // Zero counts as invalid here, so a 0 by 5 circuit fails.
        if (circuit.width() <= 0 || circuit.height() <= 0) {
            errors.add("Circuit dimensions must be positive");
        }
        // Checked on every circuit, so one straight from createCircuit fails this rule.
        if (circuit.components().isEmpty()) {
            errors.add("Circuit must have at least one component");
        }
        if (circuit.tickDelay() < 0) {
            errors.add("Tick delay cannot be negative");
        }

        ValidationResult result = new ValidationResult(errors.isEmpty(), errors);
        if (!result.valid()) {
            log.warn("Circuit {} validation failed: {}", circuit.id(), errors);
        }
        return result;
    }
}
