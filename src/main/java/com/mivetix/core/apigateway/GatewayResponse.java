/*
 * Immutable gateway reply: status, headers, body and elapsed milliseconds.
 */
package com.mivetix.core.apigateway;

import java.util.Map;

public record GatewayResponse(int statusCode, Map<String, String> headers, String body, long durationMs) {}
