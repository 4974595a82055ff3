/*
 * Routing decision: the chosen channel on success, otherwise an error message.
 */
package com.mivetix.core.wearables;

import java.util.List;

public record RouteResult(boolean success, String channel, List<String> preferredChannels, String errorMessage) {}
