/*
 * Keeps deployment jobs in memory under a generated UUID and changes them by replacing the
 * immutable record. New jobs start as "pending". updateJobStatus and cancelJob copy every field
 * except status and store the copy under the same id. Status strings are not checked, so any value
 * is accepted after any other.
 */
package com.mivetix.core.enterpriseedition;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class DeploymentService {
    private static final Logger log = LoggerFactory.getLogger(DeploymentService.class);
    private final Map<String, DeploymentJob> jobs = new ConcurrentHashMap<>();

    public DeploymentJob createJob(String organizationId, String packageId, List<String> deviceIds) {
        String id = UUID.randomUUID().toString();
        // Copying deviceIds keeps the job unaffected by later changes to the caller's list;
        // List.copyOf throws on a null list or a null element.
        DeploymentJob job = new DeploymentJob(id, organizationId, packageId, List.copyOf(deviceIds), "pending", Instant.now());
        jobs.put(id, job);
        log.info("Deployment job created: {} for organization {}", id, organizationId);
        return job;
    }

    public DeploymentJob getJob(String jobId) { return jobs.get(jobId); }

    public DeploymentJob updateJobStatus(String jobId, String status) {
        DeploymentJob existing = jobs.get(jobId);
        // An unknown id returns null instead of throwing, and nothing is stored.
        if (existing == null) return null;
        DeploymentJob updated = new DeploymentJob(jobId, existing.organizationId(), existing.packageId(), existing.deviceIds(), status, existing.createdAt());
        jobs.put(jobId, updated);
        log.info("Deployment job status updated: {} -> {}", jobId, status);
        return updated;
    }

    /**
     * Scans every job; String.equals returns false for null, so a null argument matches nothing.
     */
    public List<DeploymentJob> getOrganizationJobs(String organizationId) {
        return jobs.values().stream()
            .filter(j -> j.organizationId().equals(organizationId))
            .toList();
    }

    public boolean cancelJob(String jobId) {
        DeploymentJob existing = jobs.get(jobId);
        if (existing == null) return false;
        DeploymentJob cancelled = new DeploymentJob(jobId, existing.organizationId(), existing.packageId(), existing.deviceIds(), "cancelled", existing.createdAt());
        jobs.put(jobId, cancelled);
        log.info("Deployment job cancelled: {}", jobId);
        return true;
    }

    /**
     * Returns the live map, not a copy, to code in the same package.
     */
    Map<String, DeploymentJob> getJobs() { return jobs; }
}
