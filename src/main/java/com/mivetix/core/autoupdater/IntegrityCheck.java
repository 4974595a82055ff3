/*
 * Result of an integrity check: pass flag, message and check time.
 */
package com.mivetix.core.autoupdater;

public record IntegrityCheck(boolean valid, String message, long checkedAt) {}
