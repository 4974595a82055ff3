/*
 * Links a checkpoint id to a session, with creation time and description.
 */
package com.mivetix.core.installationmanager;

public record Checkpoint(String id, String sessionId, long createdAt, String description) {}
