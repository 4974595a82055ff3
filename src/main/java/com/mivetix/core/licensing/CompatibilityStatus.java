/*
 * Immutable result of a compatibility check: the verdict plus a readable reason.
 */
package com.mivetix.core.licensing;

public record CompatibilityStatus(boolean compatible, String message) {}
