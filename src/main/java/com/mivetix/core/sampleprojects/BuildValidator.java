/*
 * Checks a sample project against an expected SDK version, records every outcome in a per-project
 * history held only by this instance, and on success saves a copy of the project marked validated
 * back into the repository. validateAll takes its candidates from the repository by SDK version
 * and runs validate on each. A passed run therefore changes the stored validated flag, which
 * getFailedProjects later reads. Nothing in this class removes history entries.
 */
package com.mivetix.core.sampleprojects;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BuildValidator {
    private static final Logger log = LoggerFactory.getLogger(BuildValidator.class);

    private final ProjectRepository repository;
    /**
     * Keyed by project id; each list is copy-on-write so concurrent validations of one id can
     * append while getValidationHistory takes a copy.
     */
    private final ConcurrentHashMap<String, List<ValidationResult>> validationHistory;

    public BuildValidator(ProjectRepository repository) {
        this.repository = repository;
        this.validationHistory = new ConcurrentHashMap<>();
    }

    public ValidationResult validate(SampleProject project, String sdkVersion) {
        List<String> errors = new ArrayList<>();

        // Checks accumulate instead of stopping at the first problem, so one result can carry
        // several messages.
        if (project.name() == null || project.name().isBlank()) {
            errors.add("Project name is empty");
        }
        if (project.sdkVersion() == null || project.sdkVersion().isBlank()) {
            errors.add("SDK version is empty");
        }
        // SampleProject's constructor turns a null version into an empty string, so this call
        // cannot hit null; with expected "2.0" and a project version of "", both the empty-version
        // and the mismatch messages are added.
        if (!project.sdkVersion().equals(sdkVersion)) {
            errors.add("SDK version mismatch: expected " + sdkVersion + " but got " + project.sdkVersion());
        }

        boolean passed = errors.isEmpty();
        var result = new ValidationResult(project.id(), passed, sdkVersion,
                List.copyOf(errors), System.currentTimeMillis());

        // Every run is kept, failures included, in call order for its id.
        validationHistory.computeIfAbsent(project.id(), k -> new CopyOnWriteArrayList<>()).add(result);

        // Records are immutable, so a new one is built with all fields kept except validated set
        // to true and updatedAt set to now; saving under the same id replaces the stored project,
        // while a failed run leaves the stored flag as it was.
        if (passed) {
            var updated = new SampleProject(project.id(), project.name(), project.description(),
                    project.level(), project.sdkVersion(), project.category(),
                    project.tags(), project.author(), true, System.currentTimeMillis());
            repository.save(updated);
        }

        log.info("Project {} validation: {}", project.id(), passed ? "PASSED" : "FAILED");
        return result;
    }

    public List<ValidationResult> validateAll(String sdkVersion) {
        List<SampleProject> projects = repository.findBySdkVersion(sdkVersion);
        return projects.stream().map(p -> validate(p, sdkVersion)).toList();
    }

    public List<String> getFailedProjects(String sdkVersion) {
        return repository.findBySdkVersion(sdkVersion).stream()
                .filter(p -> !p.validated())
                .map(SampleProject::id)
                .toList();
    }

    public List<ValidationResult> getValidationHistory(String projectId) {
        return List.copyOf(validationHistory.getOrDefault(projectId, List.of()));
    }
}
