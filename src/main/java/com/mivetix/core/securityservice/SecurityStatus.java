package com.mivetix.core.securityservice;

import java.util.List;

/**
 * Security Service status.
 */
public record SecurityStatus(boolean healthy, int activeThreats, int revokedTokens, long uptimeMs, List<String> warnings) {}
