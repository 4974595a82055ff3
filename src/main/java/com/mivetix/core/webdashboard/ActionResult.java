/*
 * Immutable outcome of a dashboard action: success flag, message and string data.
 */
package com.mivetix.core.webdashboard;

import java.util.Map;

public record ActionResult(boolean success, String message, Map<String, String> data) {}
