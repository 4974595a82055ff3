/*
 * Holds translation jobs and their submitted values in memory. Jobs get sequential "tj-" ids and
 * start with status "created". Submissions are stored per job as a map from key to value, where a
 * later value for the same key replaces the earlier one. Job progress counts how many of the job's
 * listed keys have a submission. The translations for a locale are merged from every job that
 * targets that locale.
 */
package com.mivetix.core.translation;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TranslationService {
    private static final Logger log = LoggerFactory.getLogger(TranslationService.class);

    private final ConcurrentHashMap<String, TranslationJob> jobs = new ConcurrentHashMap<>();
    private final AtomicInteger counter = new AtomicInteger();
    /**
     * Maps job id to that job's submitted key-to-value pairs; an entry appears only after its
     * first stored submission.
     */
    private final ConcurrentHashMap<String, Map<String, String>> submissions = new ConcurrentHashMap<>();

    public TranslationJob createJob(String projectId, String sourceLocale, String targetLocale, List<String> keys) {
        String id = "tj-" + counter.incrementAndGet();
        TranslationJob job = new TranslationJob(id, projectId, sourceLocale, targetLocale, keys, "created", System.currentTimeMillis());
        jobs.put(id, job);
        log.info("Translation job created: {}", id);
        return job;
    }

    public TranslationJob getJob(String jobId) {
        return jobs.get(jobId);
    }

    public List<TranslationJob> listJobs() {
        return List.copyOf(jobs.values());
    }

    public boolean submitTranslation(String jobId, String key, String value) {
        TranslationJob job = jobs.get(jobId);
        if (job == null) {
            return false;
        }
        // ConcurrentHashMap rejects null keys and values, so such submissions are skipped, yet the
        // method still returns true for an existing job.
        if (key != null && value != null) {
            submissions.computeIfAbsent(jobId, k -> new ConcurrentHashMap<>()).put(key, value);
        }
        log.info("Translation submitted for job {} key {}", jobId, key);
        return true;
    }

    public ProjectProgress getJobProgress(String jobId) {
        TranslationJob job = jobs.get(jobId);
        if (job == null) {
            return null;
        }
        int totalKeys = job.keys().size();
        Map<String, String> submitted = submissions.getOrDefault(jobId, Map.of());
        // Only keys listed in the job count, and extra submitted keys are ignored. For keys [a, b,
        // c] with submissions for a and z, translated is 1 and progress is 1/3.
        long translated = job.keys().stream().filter(submitted::containsKey).count();
        // Reviewed is always 0 in this calculation.
        long reviewed = 0;
        double progress = totalKeys == 0 ? 0.0 : (double) translated / totalKeys;
        return new ProjectProgress(jobId, totalKeys, translated, reviewed, progress);
    }

    public Map<String, String> getTranslations(String locale) {
        Map<String, String> translations = new HashMap<>();
        for (TranslationJob job : jobs.values()) {
            // Objects.equals lets a null locale match jobs whose target locale is null.
            if (Objects.equals(job.targetLocale(), locale)) {
                // When two jobs for the same locale submit the same key, the job iterated later
                // wins, and that order is unspecified.
                translations.putAll(submissions.getOrDefault(job.jobId(), Map.of()));
            }
        }
        return translations;
    }

    public List<String> getTranslatorStats() {
        ArrayList<String> stats = new ArrayList<>();
        // The list holds a single "totalJobs:N" entry.
        stats.add("totalJobs:" + jobs.size());
        return stats;
    }
}
