/*
 * Outcome of one import: success flag, new instance id and message.
 */
package com.mivetix.core.instancemanager;

public record ImportResult(boolean success, String instanceId, String message) {}
