/*
 * Outcome of handling one violation: component, chosen action, success flag and message.
 */
package com.mivetix.core.antitamper;

public record ResponseResult(
        String component,
        String action,
        boolean success,
        String message
) {}
