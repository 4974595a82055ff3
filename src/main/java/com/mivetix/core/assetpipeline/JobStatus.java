/*
 * Reports a snapshot of a job's id, status, current stage, progress and error.
 */
package com.mivetix.core.assetpipeline;

public record JobStatus(String jobId, String status, String currentStage,
                        double progress, String error) {}
