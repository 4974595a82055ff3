/*
 * Outcome of a rollback request for one update id, with a message.
 */
package com.mivetix.core.autoupdater;

public record RollbackResult(boolean success, String updateId, String message) {}
