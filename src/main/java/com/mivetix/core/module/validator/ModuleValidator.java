/*
 * Checks module descriptors and plugin manifests, collecting every failed rule as a message in an
 * immutable ValidationResult instead of throwing. Two pieces of state outlive a single call:
 * dependency sets stored by registerDependencies and the pending ID set filled by
 * addPendingModule. validate treats a pending ID as already taken, and validateDependencies treats
 * it as present. A module's dependencies must be registered before validateDependencies is called,
 * or the module is checked against an empty set. validateManifest and validateVersion read no
 * stored state.
 */
package com.mivetix.core.module.validator;

import com.mivetix.api.module.HeroModule;
import com.mivetix.api.module.ModuleManager;
import com.mivetix.api.plugin.PluginMetadata;
import com.mivetix.common.util.Version;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Validates module descriptors, IDs, versions, dependencies, and naming. */
public class ModuleValidator {

    private final ModuleManager moduleManager;
    /**
     * Keyed by module ID; optional dependencies are stored with a leading "?" so one set holds
     * both kinds, e.g. required {b} and optional {c} become {b, ?c}.
     */
    private final Map<String, Set<String>> moduleDependencies = new LinkedHashMap<>();
    /**
     * IDs counted as existing alongside the manager's modules: validate reports them as duplicates
     * and validateDependencies accepts them as present dependencies.
     */
    private final Set<String> pendingModuleIds = new LinkedHashSet<>();

    public ModuleValidator(ModuleManager moduleManager) {
        this.moduleManager = moduleManager;
    }

    /**
     * The errors and warnings lists are immutable in every factory; List.copyOf throws
     * NullPointerException if given a null element.
     */
    public record ValidationResult(boolean valid, List<String> errors, List<String> warnings) {
        public static ValidationResult success() {
            return new ValidationResult(true, List.of(), List.of());
        }

        public static ValidationResult failure(List<String> errors) {
            return new ValidationResult(false, List.copyOf(errors), List.of());
        }

        public static ValidationResult failure(String error) {
            return new ValidationResult(false, List.of(error), List.of());
        }

        public static ValidationResult withWarnings(List<String> warnings) {
            return new ValidationResult(true, List.of(), List.copyOf(warnings));
        }

        /**
         * When other is null or valid, this is returned as is; otherwise both error lists and both
         * warning lists are concatenated, this first, and the result is invalid.
         */
        public ValidationResult merge(ValidationResult other) {
            if (other == null || other.valid()) return this;
            List<String> mergedErrors = new ArrayList<>(errors);
            mergedErrors.addAll(other.errors);
            List<String> mergedWarnings = new ArrayList<>(warnings);
            mergedWarnings.addAll(other.warnings);
            return new ValidationResult(valid && other.valid, mergedErrors, mergedWarnings);
        }
    }

    /** Register a set of dependencies for a module. */
    public void registerDependencies(String moduleId, Set<String> dependencies, Set<String> optionalDependencies) {
        // Replaces any set previously registered for moduleId, and a null argument counts as none.
        // Because the set is a LinkedHashSet, a required and an optional entry for the same ID
        // both survive, as "x" and "?x".
        Set<String> allDeps = new LinkedHashSet<>();
        if (dependencies != null) allDeps.addAll(dependencies);
        if (optionalDependencies != null) {
            for (String opt : optionalDependencies) {
                allDeps.add("?" + opt);
            }
        }
        moduleDependencies.put(moduleId, allDeps);
    }

    /** Mark a module ID as pending verification. */
    public void addPendingModule(String moduleId) {
        pendingModuleIds.add(moduleId);
    }

    /** Clear the pending set. */
    public void clearPending() {
        pendingModuleIds.clear();
    }

    /** Validate a module descriptor against all rules. */
    public ValidationResult validate(HeroModule module) {
        // Checks run in a fixed order and keep going after a failure, so one call reports every
        // problem; only a blank ID returns early, since every later message names the ID.
        List<String> errors = new ArrayList<>();
        List<String> warnings = new ArrayList<>();
        String id = module.id();

        // ID must be non-null, non-blank, matches allowed pattern
        if (id == null || id.isBlank()) {
            errors.add("Module ID must not be blank");
            return ValidationResult.failure(errors);
        }
        // Example: "net-io_2" passes, while "2net", "Net" and "net.io" fail. A failure here is
        // recorded but checking continues, so the ID is still looked up for duplicates.
        if (!id.matches("[a-z][a-z0-9_-]*")) {
            errors.add("Module ID '" + id + "' must start with a letter and contain only lowercase letters, digits, underscores, and hyphens");
        }

        // No duplicate IDs in manager or pending
        boolean duplicateInManager = moduleManager.get(id)
                .map(container -> container.module() != module)  // duplicate only if different instance
                .orElse(false);
        // A manager entry counts as a duplicate only when it holds a different HeroModule
        // instance, so re-validating a registered module passes; a pending entry with the same ID
        // counts even if it was added for this same module.
        if (duplicateInManager || pendingModuleIds.contains(id)) {
            errors.add("Duplicate module ID: " + id);
        }

        // Version must be present and parseable
        String versionStr = module.version();
        if (versionStr == null || versionStr.isBlank()) {
            errors.add("Module '" + id + "' must specify a version");
        } else {
            // Any exception from Version.parse becomes an error message; the parsed value is
            // discarded, so only parseability is checked.
            try {
                Version.parse(versionStr);
            } catch (Exception e) {
                errors.add("Invalid version format for module '" + id + "': " + versionStr);
            }
        }

        // Name non-blank
        String name = module.name();
        if (name == null || name.isBlank()) {
            errors.add("Module '" + id + "' must have a name");
        }

        // Category non-null
        if (module.category() == null) {
            errors.add("Module '" + id + "' must have a category");
        }

        // Any error makes the result invalid, and the failure carries all collected messages in
        // the order the checks ran.
        if (!errors.isEmpty()) {
            return ValidationResult.failure(errors);
        }
        return warnings.isEmpty() ? ValidationResult.success() : ValidationResult.withWarnings(warnings);
    }

    /** Validate plugin metadata (manifest) against rules. */
    public ValidationResult validateManifest(PluginMetadata metadata) {
        List<String> errors = new ArrayList<>();
        List<String> warnings = new ArrayList<>();

        // The same ID rule as validate, applied to the manifest ID; a blank ID returns at once
        // because later messages embed it.
        if (metadata.id() == null || metadata.id().isBlank()) {
            errors.add("Plugin ID must not be blank");
            return ValidationResult.failure(errors);
        }

        if (!metadata.id().matches("[a-z][a-z0-9_-]*")) {
            errors.add("Plugin ID '" + metadata.id() + "' must start with a letter and contain only lowercase letters, digits, underscores, and hyphens");
        }

        if (metadata.name() == null || metadata.name().isBlank()) {
            errors.add("Plugin '" + metadata.id() + "' must have a name");
        }

        // Unlike validate, the version here is already a Version object, so only its presence and
        // non-negative major, minor and patch parts are checked.
        if (metadata.version() == null) {
            errors.add("Plugin '" + metadata.id() + "' must have a version");
        } else {
            Version v = metadata.version();
            if (v.major() < 0 || v.minor() < 0 || v.patch() < 0) {
                errors.add("Invalid version for plugin '" + metadata.id() + "': " + v);
            }
        }

        // Validate minHeroVersion if present
        if (metadata.minHeroVersion() != null) {
            Version minH = metadata.minHeroVersion();
            // An absent minHeroVersion is accepted; a present one fails only when it compares
            // below a 0.0.0 Version built here, so the outcome depends on Version.compareTo.
            if (minH.compareTo(new Version(0, 0, 0, "")) < 0) {
                errors.add("Invalid minimum Hero version for plugin '" + metadata.id() + "'");
            }
        }

        if (!errors.isEmpty()) {
            return ValidationResult.failure(errors);
        }
        return warnings.isEmpty() ? ValidationResult.success() : ValidationResult.withWarnings(warnings);
    }

    /** Validate that all dependencies are satisfied. */
    public ValidationResult validateDependencies(HeroModule module, ModuleManager manager) {
        // Reads the set stored by registerDependencies, and a module never registered passes with
        // an empty set. Existence is looked up in the manager argument, not the constructor's
        // manager, and in the pending set.
        List<String> errors = new ArrayList<>();
        String id = module.id();

        Set<String> deps = moduleDependencies.getOrDefault(id, Set.of());
        for (String dep : deps) {
            boolean optional = dep.startsWith("?");
            String depId = optional ? dep.substring(1) : dep;

            // Cannot depend on self
            if (depId.equals(id)) {
                // Depending on itself is an error even when the dependency is optional, and the
                // existence check is skipped for that entry.
                errors.add("Module '" + id + "' cannot depend on itself");
                continue;
            }

            boolean exists = manager.get(depId).isPresent() || pendingModuleIds.contains(depId);
            // Example: the stored set {b, ?c} with neither module present yields one error, for b;
            // the missing optional c is ignored.
            if (!exists && !optional) {
                errors.add("Module '" + id + "' depends on missing module: " + depId);
            }
        }

        return errors.isEmpty() ? ValidationResult.success() : ValidationResult.failure(errors);
    }

    /** Validate version compatibility with supported versions list. */
    public ValidationResult validateVersion(String moduleId, Version version, Set<String> supportedVersions) {
        // Returns at once on a null version. Otherwise negative parts give errors, while 0.0.0 and
        // a version below the supported minimum give warnings.
        List<String> errors = new ArrayList<>();
        List<String> warnings = new ArrayList<>();

        if (version == null) {
            return ValidationResult.failure("Version must not be null for module '" + moduleId + "'");
        }

        if (version.major() < 0 || version.minor() < 0 || version.patch() < 0) {
            errors.add("Version components must not be negative: " + version);
        }

        // Exactly 0.0.0 only warns; the result stays valid.
        if (version.major() == 0 && version.minor() == 0 && version.patch() == 0) {
            warnings.add("Module '" + moduleId + "' is using development version 0.0.0");
        }

        // If supported versions provided, check compatibility
        if (supportedVersions != null && !supportedVersions.isEmpty()) {
            String versionStr = version.toString();
            // Try parsing all supported versions and find the minimum
            List<Version> parsedVersions = new ArrayList<>();
            // Entries that fail to parse are skipped silently, so if none parse, no compatibility
            // warning can arise.
            for (String sv : supportedVersions) {
                try {
                    parsedVersions.add(Version.parse(sv));
                } catch (Exception ignored) {}
            }
            if (!parsedVersions.isEmpty()) {
                Version minSupported = parsedVersions.stream()
                        .min(Version::compareTo)
                        .orElse(Version.ZERO);
                // Only the lowest parsed entry matters: a version comparing below it warns, and
                // one at or above it passes even if it equals no listed entry.
                if (version.compareTo(minSupported) < 0) {
                    warnings.add("Module '" + moduleId + "' version " + versionStr
                            + " may not be compatible with supported versions (min: " + minSupported + "): " + supportedVersions);
                }
            }
        }

        // Errors take precedence, and a failing result carries no warnings because failure(errors)
        // builds an empty warning list.
        return errors.isEmpty() ? (warnings.isEmpty() ? ValidationResult.success() : ValidationResult.withWarnings(warnings)) : ValidationResult.failure(errors);
    }
}
