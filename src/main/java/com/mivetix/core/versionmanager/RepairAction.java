/*
 * Immutable record of one repair action on a version: what ran, whether it succeeded, and when.
 */
package com.mivetix.core.versionmanager;

public record RepairAction(String versionId, String action, boolean success, long timestamp) {}
