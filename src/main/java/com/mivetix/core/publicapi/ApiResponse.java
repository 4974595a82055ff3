/*
 * Response produced by request handling: status, headers, body and elapsed milliseconds.
 */
package com.mivetix.core.publicapi;

import java.util.Map;

public record ApiResponse(int statusCode, Map<String, String> headers,
                                         String body, long durationMs) {}
