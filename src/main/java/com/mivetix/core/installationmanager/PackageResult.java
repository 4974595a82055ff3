/*
 * Outcome of one package install: success flag, generated id (empty on failure), destination and
 * message.
 */
package com.mivetix.core.installationmanager;

public record PackageResult(
    boolean success,
    String packageId,
    String destination,
    String message
) {}
