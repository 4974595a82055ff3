/*
 * Outcome of promoting a build to an environment, with a message.
 */
package com.mivetix.core.cicd;

public record PromotionResult(boolean success, String buildId, String environment, String message) {}
