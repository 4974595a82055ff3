/*
 * Outcome of a patch download, with its stored path and message.
 */
package com.mivetix.core.autoupdater;

public record PatchResult(boolean success, String updateId, String patchPath, String message) {}
