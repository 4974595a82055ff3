/*
 * Holds each module's declared dependency names and checks them against the registered set.
 * validateModule stores its latest result per module, and the report counts valid and failed
 * modules from those stored results. Modules never validated fall in neither count. Order matters:
 * validating before a dependency is registered reports it missing, and the stored result stays
 * until the module is validated again.
 */
package com.mivetix.core.expansion;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ArchitectureValidator {

    private static final Logger log = LoggerFactory.getLogger(ArchitectureValidator.class);
    private final ConcurrentHashMap<String, List<String>> moduleDependencies = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, ValidationResult> validationResults = new ConcurrentHashMap<>();

    public void registerModule(String moduleName, List<String> dependencies) {
        // Replaces any earlier list for the same name without clearing that module's stored
        // validation result.
        moduleDependencies.put(moduleName, dependencies);
    }

    public ValidationResult validateModule(String moduleName) {
        List<String> deps = moduleDependencies.get(moduleName);
        // An unknown module is still stored as a failed result, so validating unregistered "x"
        // gives a report with totalModules 0 but failedModules 1.
        if (deps == null) {
            ValidationResult result = new ValidationResult(
                moduleName,
                false,
                List.of("Module not found"),
                System.currentTimeMillis()
            );
            validationResults.put(moduleName, result);
            return result;
        }
        ArrayList<String> errors = new ArrayList<>();
        // Checks only that each direct dependency is registered; it does not follow dependencies
        // further or look for cycles.
        for (String dep : deps) {
            if (!moduleDependencies.containsKey(dep)) {
                errors.add("Missing dependency: " + dep);
            }
        }
        boolean valid = errors.isEmpty();
        ValidationResult result = new ValidationResult(
            moduleName,
            valid,
            errors,
            System.currentTimeMillis()
        );
        validationResults.put(moduleName, result);
        log.info("Module validated: {} valid={}", moduleName, valid);
        return result;
    }

    public boolean checkCompatibility(String moduleA, String moduleB) {
        List<String> depsA = moduleDependencies.get(moduleA);
        List<String> depsB = moduleDependencies.get(moduleB);
        if (depsA == null || depsB == null) return false;
        // Both must be registered and neither may list the other directly; A with dependencies [B]
        // is incompatible with B.
        return !depsA.contains(moduleB) && !depsB.contains(moduleA);
    }

    public List<String> checkDependencies(String moduleName) {
        List<String> deps = moduleDependencies.get(moduleName);
        // An unknown module and a module with no dependencies both yield an empty list.
        if (deps == null) return List.of();
        return List.copyOf(deps);
    }

    public ArchitectureReport generateArchitectureReport() {
        ArrayList<String> moduleNames = new ArrayList<>(moduleDependencies.keySet());
        ConcurrentHashMap<String, List<String>> depMap = new ConcurrentHashMap<>();
        moduleDependencies.forEach(depMap::put);
        long validated = validationResults.values().stream()
            .filter(ValidationResult::valid)
            .count();
        long failed = validationResults.values().stream()
            .filter(r -> !r.valid())
            .count();
        return new ArchitectureReport(
            moduleNames.size(),
            (int) validated,
            (int) failed,
            moduleNames,
            Map.copyOf(depMap)
        );
    }
}
