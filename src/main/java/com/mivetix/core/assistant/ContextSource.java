/*
 * Immutable record of one context item: identifier, type, data and timestamp.
 */
package com.mivetix.core.assistant;

public record ContextSource(String sourceId, String sourceType, String data, long timestamp) {}
