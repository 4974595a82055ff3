/*
 * Entry point for the translation workflow, routing job creation, submissions, reviews, bundles
 * and progress queries to its own service, bundle generator and diagnostics. Bundles are built
 * lazily: getBundle returns a stored bundle for the locale and generates one from all submitted
 * translations for that target locale only when none exists. Publishing goes through getBundle, so
 * it may generate a bundle first and then count the publish. Project progress is summed from the
 * progress of each job in the project.
 */
package com.mivetix.core.translation;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TranslationPlatformManager {
    private static final Logger log = LoggerFactory.getLogger(TranslationPlatformManager.class);

    private final TranslationService translationService;
    private final QAValidationEngine validationEngine;
    private final BundleGenerator bundleGenerator;
    private final TranslationDiagnostics diagnostics;
    private final ConcurrentHashMap<String, ReviewOutcome> reviewOutcomes = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, ProjectProgress> projectProgressMap = new ConcurrentHashMap<>();

    /**
     * Each manager builds its own collaborators, so jobs, submissions and bundles are not shared
     * between manager instances.
     */
    public TranslationPlatformManager() {
        this.translationService = new TranslationService();
        this.validationEngine = new QAValidationEngine();
        this.bundleGenerator = new BundleGenerator();
        this.diagnostics = new TranslationDiagnostics();
    }

    public TranslationDiagnostics diagnostics() { return diagnostics; }

    public TranslationJob createTranslationJob(String projectId, String sourceLocale, String targetLocale, List<String> keys) {
        TranslationJob job = translationService.createJob(projectId, sourceLocale, targetLocale, keys);
        diagnostics.recordJobCreated();
        log.info("Translation job created via manager: {}", job.jobId());
        return job;
    }

    public boolean submitTranslation(String jobId, String key, String value) {
        boolean success = translationService.submitTranslation(jobId, key, value);
        // Only submissions the service accepts, meaning the job exists, are counted; a call with a
        // null key or value still counts because the service returns true for it.
        if (success) {
            diagnostics.recordTranslationSubmitted();
        }
        return success;
    }

    /**
     * The job id is not checked against existing jobs, and each call adds a new outcome under a
     * random UUID.
     */
    public ReviewOutcome submitReview(String jobId, String reviewerId, String decision) {
        String outcomeId = UUID.randomUUID().toString();
        ReviewOutcome outcome = new ReviewOutcome(
                outcomeId,
                jobId,
                reviewerId,
                decision,
                System.currentTimeMillis()
        );
        reviewOutcomes.put(outcomeId, outcome);
        log.info("Review submitted for job {} by {}: {}", jobId, reviewerId, decision);
        return outcome;
    }

    public TranslationBundle getBundle(String locale) {
        // Takes the first matching bundle in listBundles order, which follows the map's
        // unspecified order. Once a bundle exists for a locale, submissions made later do not
        // appear in what this returns.
        var existing = bundleGenerator.listBundles().stream()
                .filter(b -> b.locale().equals(locale))
                .findFirst()
                .orElse(null);
        if (existing != null) {
            return existing;
        }
        Map<String, String> translations = translationService.getTranslations(locale);
        return bundleGenerator.generateBundle(locale, translations);
    }

    public boolean publishBundle(String locale) {
        TranslationBundle bundle = getBundle(locale);
        if (bundle == null) {
            return false;
        }
        boolean published = bundleGenerator.publishBundle(bundle.bundleId());
        if (published) {
            diagnostics.recordBundlePublished();
        }
        return published;
    }

    public ProjectProgress getProjectProgress(String projectId) {
        ProjectProgress progress = projectProgressMap.get(projectId);
        if (progress != null) {
            return progress;
        }
        long total = 0, translated = 0, reviewed = 0;
        for (TranslationJob job : translationService.listJobs()) {
            // A null projectId matches no job, which yields zero totals and progress 0.0.
            if (projectId != null && projectId.equals(job.projectId())) {
                ProjectProgress jobProgress = translationService.getJobProgress(job.jobId());
                total += jobProgress.totalKeys();
                translated += jobProgress.translatedKeys();
                reviewed += jobProgress.reviewedKeys();
            }
        }
        // Jobs with 4 and 6 keys and 5 translated give 5/10 = 0.5. Zero total keys give 0.0
        // instead of dividing by zero.
        return new ProjectProgress(projectId, total, translated, reviewed, total == 0 ? 0.0 : (double) translated / total);
    }
}
