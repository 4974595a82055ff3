/*
 * One deployment of a build to an environment, with its status and version.
 */
package com.mivetix.core.cicd;

public record DeploymentRecord(
    String buildId,
    String environment,
    String status,
    long deployedAt,
    String version
) {}
