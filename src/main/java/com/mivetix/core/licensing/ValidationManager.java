/*
 * Decides whether a user holds a usable entitlement to a feature by finding an active match in the
 * registry and checking its expiry. Every outcome is appended to a per-user history, and
 * validateBatch runs the same check for a list of features.
 */
package com.mivetix.core.licensing;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ValidationManager {

    private static final Logger log = LoggerFactory.getLogger(ValidationManager.class);
    private final ConcurrentMap<String, List<ValidationResult>> history = new ConcurrentHashMap<>();
    private final RegistryManager registryManager;

    public ValidationManager(RegistryManager registryManager) {
        this.registryManager = registryManager;
    }

    public ValidationResult validate(String userId, String feature) {
        if (userId == null || feature == null) {
            ValidationResult result = new ValidationResult(false, "Invalid parameters", System.currentTimeMillis());
            // A null userId still gets an answer but leaves no history, since record skips it.
            record(userId, result);
            return result;
        }
        List<Entitlement> ents = registryManager.findByUser(userId).stream()
                .filter(e -> e.feature().equals(feature) && e.active())
                .toList();
        if (ents.isEmpty()) {
            ValidationResult result = new ValidationResult(false, "No active entitlement for " + feature, System.currentTimeMillis());
            record(userId, result);
            return result;
        }
        // Only the first active match found is checked, in the order of the registry's iteration.
        Entitlement ent = ents.getFirst();
        // The comparison is strict: with expiresAt 1000, a check at 1000 is valid and one at 1001
        // is expired.
        boolean expired = System.currentTimeMillis() > ent.expiresAt();
        boolean valid = !expired;
        ValidationResult result = new ValidationResult(valid,
                valid ? "Valid entitlement" : "Entitlement expired",
                System.currentTimeMillis());
        record(userId, result);
        log.info("Validation for {} feature {}: {}", userId, feature, valid);
        return result;
    }

    public List<ValidationResult> validateBatch(String userId, List<String> features) {
        if (userId == null || features == null) return List.of();
        List<ValidationResult> results = new ArrayList<>();
        for (String feature : features) {
            // Gives one result per entry in input order, and a null feature yields "Invalid
            // parameters" for its slot.
            results.add(validate(userId, feature));
        }
        return results;
    }

    public List<ValidationResult> getValidationHistory(String userId) {
        if (userId == null) return List.of();
        return List.copyOf(history.getOrDefault(userId, List.of()));
    }

    private void record(String userId, ValidationResult result) {
        // The copy-on-write list lets the history grow from several threads, and nothing here
        // trims it.
        if (userId != null) history.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>()).add(result);
    }
}
