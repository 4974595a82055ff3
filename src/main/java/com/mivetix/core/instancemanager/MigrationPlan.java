/*
 * One migration plan: source and target version, ordered steps and a rollback flag.
 */
package com.mivetix.core.instancemanager;

import java.util.List;

public record MigrationPlan(String instanceId, String fromVersion, String toVersion, List<String> steps, boolean rollbackAvailable) {}
