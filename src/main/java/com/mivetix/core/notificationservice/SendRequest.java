/*
 * Carries one send's target user, template name, placeholder values and channels; null ids are
 * rejected at construction, and null variables or channels become empty collections.
 */
package com.mivetix.core.notificationservice;

import java.util.List;
import java.util.Map;

public record SendRequest(String userId, String templateName, Map<String, String> variables, List<String> channels) {
    public SendRequest {
        if (userId == null) throw new IllegalArgumentException("userId must not be null");
        if (templateName == null) throw new IllegalArgumentException("templateName must not be null");
        if (variables == null) variables = Map.of();
        if (channels == null) channels = List.of();
    }
}
