/*
 * Drives the shared TranslationPlatformManager through jobs, submissions, bundles, reviews and
 * diagnostics, and tests QAValidationEngine separately. A job belongs to a project and a target
 * language. Submitted values fill that language's bundle, and project progress totals the keys of
 * every job in the project. Tests use tr- prefixed ids and compare diagnostics before and after,
 * since the service is shared.
 */
package com.mivetix.core.translation;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TranslationPlatformManagerTest {

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
    }

    private static TranslationPlatformManager platform() {
        return Hero.services().resolve(TranslationPlatformManager.class);
    }

    @Test
    void submittedValuesMakeTheBundleAndTheProgress() {
        TranslationPlatformManager m = platform();
        TranslationPlatformReport before = m.diagnostics().generateReport();
        // A new job starts with status "created" and keeps its keys in the given order.
        TranslationJob job = m.createTranslationJob("tr-proj-1", "en", "tr-fr", List.of("a", "b"));
        assertEquals("created", job.status());
        assertEquals(List.of("a", "b"), job.keys());
        assertTrue(m.submitTranslation(job.jobId(), "a", "Bonjour"));
        // A submission for an unknown job id is refused.
        assertFalse(m.submitTranslation("tr-no-job", "a", "x"));

        // Worked example: 2 keys with 1 translated give the fraction 1 / 2 = 0.5.
        assertEquals(new ProjectProgress("tr-proj-1", 2, 1, 0, 0.5), m.getProjectProgress("tr-proj-1"));
        // An unknown project yields an all-zero progress, not null.
        assertEquals(new ProjectProgress("tr-unknown", 0, 0, 0, 0.0), m.getProjectProgress("tr-unknown"));

        // Bundles are looked up by target language and hold the submitted values, at version "v1"
        // here.
        TranslationBundle bundle = m.getBundle("tr-fr");
        assertEquals(Map.of("a", "Bonjour"), bundle.translations());
        assertEquals("v1", bundle.version());
        assertTrue(m.publishBundle("tr-fr"));

        TranslationPlatformReport after = m.diagnostics().generateReport();
        // One job, one accepted submission and the bundle calls above each raise their counter by
        // exactly one.
        assertEquals(before.totalJobs() + 1, after.totalJobs());
        assertEquals(before.totalTranslations() + 1, after.totalTranslations());
        assertEquals(before.totalBundles() + 1, after.totalBundles());
    }

    @Test
    void progressTotalsEveryJobOfTheProjectAndNoOther() {
        TranslationPlatformManager m = platform();
        TranslationJob de = m.createTranslationJob("tr-proj-2", "en", "tr-de", List.of("x", "y", "z"));
        TranslationJob it = m.createTranslationJob("tr-proj-2", "en", "tr-it", List.of("x"));
        TranslationJob other = m.createTranslationJob("tr-proj-3", "en", "tr-de", List.of("x"));
        m.submitTranslation(de.jobId(), "x", "Hallo");
        m.submitTranslation(de.jobId(), "x", "Servus");
        m.submitTranslation(it.jobId(), "x", "Ciao");
        m.submitTranslation(other.jobId(), "x", "Moin");
        // Worked example: tr-proj-2 has 3 + 1 = 4 keys. "x" is translated in both of its jobs, and
        // the repeated submission to de counts once, so 2 / 4 = 0.5. The tr-proj-3 job is
        // excluded.
        assertEquals(new ProjectProgress("tr-proj-2", 4, 2, 0, 0.5), m.getProjectProgress("tr-proj-2"));
        // Progress is keyed by project id, so passing a job id finds nothing.
        assertEquals(0, m.getProjectProgress(de.jobId()).totalKeys());
        // The tr-it bundle holds only the value submitted to the tr-it job.
        assertEquals(Map.of("x", "Ciao"), m.getBundle("tr-it").translations());
    }

    @Test
    void reviewIsRecordedForTheJob() {
        // A review is accepted even for a job id that was never created, and gets a 36-character
        // outcome id.
        ReviewOutcome r = platform().submitReview("tr-job-r", "tr-rev", "approved");
        assertEquals("tr-job-r", r.jobId());
        assertEquals("tr-rev", r.reviewerId());
        assertEquals("approved", r.decision());
        assertEquals(36, r.outcomeId().length());
    }

    @Test
    void qaGradesValuesBySeverity() {
        QAValidationEngine qa = Hero.services().resolve(QAValidationEngine.class);
        Map<String, Long> before = qa.getValidationStats();
        // In these examples an empty value grades as error, a one-character value as warning, and
        // a longer value as info.
        assertEquals("error", qa.validateTranslation("tr-qa", "k", "").severity());
        assertEquals("warning", qa.validateTranslation("tr-qa", "k", "a").severity());
        assertEquals("info", qa.validateTranslation("tr-qa", "k", "Bonjour").severity());
        // One issue is returned per entry; the blank value " " grades as an error like the empty
        // one.
        List<ValidationIssue> bundle = qa.validateBundle("tr-qa", Map.of("k1", " ", "k2", "Salut"));
        assertEquals(2, bundle.size());
        Map<String, Long> after = qa.getValidationStats();
        // The stats include both calls: errors +2 ("" and " "), warnings +1 ("a"), info +2
        // ("Bonjour" and "Salut").
        assertEquals(before.get("errors") + 2, after.get("errors"));
        assertEquals(before.get("warnings") + 1, after.get("warnings"));
        assertEquals(before.get("info") + 2, after.get("info"));
    }
}
