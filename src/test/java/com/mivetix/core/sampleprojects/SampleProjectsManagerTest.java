/*
 * Tests the sample-project catalogue through services resolved from the Hero container, which is
 * booted once per class: registration and lookup, SDK validation that updates catalogue status and
 * diagnostics, and the build validator's messages and history. The container's services keep state
 * between tests, so counts are read before acting and asserted as deltas. Each test also uses its
 * own project ids and SDK strings so that earlier registrations do not change the results.
 */
package com.mivetix.core.sampleprojects;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SampleProjectsManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    /**
     * Resolves any service from the booted container. Every lookup in this class goes through
     * here, so each test sees the same service instances.
     */
    private static <T> T get(Class<T> type) { return Hero.services().resolve(type); }

    /**
     * Builds a project where only id, name, level and SDK vary. The description is "A sample "
     * plus the name, and the remaining fields are fixed to the same values for every project.
     */
    private static SampleProject project(String id, String name, String level, String sdk) {
        return new SampleProject(id, name, "A sample " + name, level, sdk, "mods", List.of("starter"), "me", false, 0);
    }

    @Test
    void projectsAreRegisteredAndLookedUp() {
        SampleProjectsManager m = get(SampleProjectsManager.class);
        assertTrue(m.registerProject(project("sp-hello-mod", "Hello Mod", "sp-beginner", "sp-1.0")));
        assertTrue(m.registerProject(project("sp-world-gen", "World Gen", "sp-advanced", "sp-1.0")));
        // A second registration with an existing id is refused and does not replace the first one,
        // which is why the lookup below still returns "Hello Mod" rather than "Other".
        assertFalse(m.registerProject(project("sp-hello-mod", "Other", "sp-beginner", "sp-1.0")));
        assertEquals("Hello Mod", m.getProject("sp-hello-mod").name());
        // The lowercase query "world gen" matches the name "World Gen", so the match ignores case.
        // "Hello Mod" is left out, which leaves exactly one id.
        assertEquals(List.of("sp-world-gen"), m.searchProjects("world gen").stream().map(SampleProject::id).toList());
        assertEquals(1, m.getProjectsByLevel("sp-beginner").size());
        // Both projects registered above share the SDK string "sp-1.0", so both are returned.
        assertEquals(2, m.getProjectsBySdkVersion("sp-1.0").size());
        // A null or blank query returns an empty list instead of every project.
        assertTrue(m.searchProjects(null).isEmpty());
        assertTrue(m.searchProjects(" ").isEmpty());
    }

    @Test
    void validationAgainstTheSdkMarksPassingProjects() {
        SampleProjectsManager m = get(SampleProjectsManager.class);
        // The status and the diagnostics counter are captured first, because other tests may
        // already have registered or validated projects.
        ProjectCatalogueStatus before = m.getProjectStatus();
        long passed = get(SampleProjectsDiagnostics.class).passedValidations();
        m.registerProject(project("sp-validate", "Validate Me", "beginner", "sp-2.5"));
        // Only the project registered here uses "sp-2.5", so validating against that version
        // yields exactly one result. It passes, and the stored project is then marked validated.
        List<ValidationResult> results = m.validateProjects("sp-2.5");
        assertEquals(1, results.size());
        assertTrue(results.get(0).passed());
        assertTrue(m.getProject("sp-validate").validated());
        // The total and validated counts each grow by one. The last two fields are expected to
        // stay zero.
        assertEquals(new ProjectCatalogueStatus(before.totalProjects() + 1, before.validated() + 1, 0, 0), m.getProjectStatus());
        assertEquals(passed + 1, get(SampleProjectsDiagnostics.class).generateReport().passedValidations());
    }

    @Test
    void validatorReportsEachProblemAndKeepsHistory() {
        BuildValidator validator = get(BuildValidator.class);
        SampleProject mismatched = project("sp-mismatch", "Mismatch", "beginner", "sp-1.0");
        // Validating a "sp-1.0" project against "sp-2.0" fails with one error that names the
        // expected version first and the project's own version second.
        ValidationResult wrongSdk = validator.validate(mismatched, "sp-2.0");
        assertFalse(wrongSdk.passed());
        assertEquals(List.of("SDK version mismatch: expected sp-2.0 but got sp-1.0"), wrongSdk.errors());
        // A name of a single space counts as empty. When both checks fail, the errors come back in
        // a fixed order: name first, then SDK.
        ValidationResult empty = validator.validate(project("sp-empty", " ", "beginner", ""), "");
        assertEquals(List.of("Project name is empty", "SDK version is empty"), empty.errors());
        get(SampleProjectsManager.class).registerProject(project("sp-failing", "Failing", "beginner", "sp-3.0"));
        // The failure is recorded under the project's own SDK version ("sp-3.0"), not under the
        // expected "sp-9.9" it was checked against.
        validator.validate(get(SampleProjectsManager.class).getProject("sp-failing"), "sp-9.9");
        assertEquals(List.of("sp-failing"), validator.getFailedProjects("sp-3.0"));
        // History is kept per project id. The single mismatch run above gives one entry, and an id
        // that was never validated gives an empty list.
        assertEquals(1, validator.getValidationHistory("sp-mismatch").size());
        assertTrue(validator.getValidationHistory("sp-never").isEmpty());
    }
}
