/*
 * Immutable set of diagnostic key-value data tied to a ticket and user.
 */
package com.mivetix.core.supportcenter;

import java.util.Map;

public record DiagnosticBundle(String id, String ticketId, String userId,
                                Map<String, String> data, long collectedAt) {}
