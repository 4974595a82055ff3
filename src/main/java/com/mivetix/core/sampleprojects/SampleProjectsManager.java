/*
 * Front for the sample project catalogue: registration, lookup and search go to the repository,
 * validation goes through BuildValidator, and diagnostics counters are updated along the way. The
 * repository and validator are supplied separately, and the validator saves passed projects to its
 * own repository, so getProjectStatus reflects validation only when both share one repository
 * instance.
 */
package com.mivetix.core.sampleprojects;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;

public class SampleProjectsManager {
    private static final Logger log = LoggerFactory.getLogger(SampleProjectsManager.class);

    private final ProjectRepository repository;
    private final BuildValidator buildValidator;
    private final SampleProjectsDiagnostics diagnostics;

    public SampleProjectsManager(ProjectRepository repository,
                                 BuildValidator buildValidator,
                                 SampleProjectsDiagnostics diagnostics) {
        this.repository = repository;
        this.buildValidator = buildValidator;
        this.diagnostics = diagnostics;
    }

    public boolean registerProject(SampleProject project) {
        // An existing id makes this return false without saving or counting, so the registration
        // counter counts only newly stored ids.
        if (repository.findById(project.id()) != null) {
            log.warn("Project already exists: {}", project.id());
            return false;
        }
        repository.save(project);
        diagnostics.recordProjectRegistered();
        log.info("Project registered: {}", project.id());
        return true;
    }

    public SampleProject getProject(String projectId) {
        return repository.findById(projectId);
    }

    public List<SampleProject> searchProjects(String query) {
        return repository.search(query);
    }

    public List<SampleProject> getProjectsByLevel(String level) {
        return repository.findByLevel(level);
    }

    public List<SampleProject> getProjectsBySdkVersion(String sdkVersion) {
        return repository.findBySdkVersion(sdkVersion);
    }

    public List<ValidationResult> validateProjects(String sdkVersion) {
        List<ValidationResult> results = buildValidator.validateAll(sdkVersion);
        // Each result, passed or failed, is counted once; validations run straight on
        // BuildValidator do not reach these counters.
        results.forEach(r -> diagnostics.recordProjectValidated(r.passed()));
        log.info("Validated {} projects for SDK {}", results.size(), sdkVersion);
        return results;
    }

    public ProjectCatalogueStatus getProjectStatus() {
        // Total and the validated count come from two separate reads, so concurrent saves can make
        // them differ slightly; deprecated and needsUpdate are always 0 here, e.g. 5 stored with 2
        // validated gives (5, 2, 0, 0).
        int total = repository.count();
        List<SampleProject> all = repository.findAll();
        int validated = (int) all.stream().filter(SampleProject::validated).count();
        return new ProjectCatalogueStatus(total, validated, 0, 0);
    }
}
