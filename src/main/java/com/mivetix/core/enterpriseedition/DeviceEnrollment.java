package com.mivetix.core.enterpriseedition;

import java.time.Instant;

/**
 * Immutable enrollment of one device in an organization, status free text.
 */
public record DeviceEnrollment(String deviceId, String organizationId, String deviceName, String status, Instant enrolledAt) {}
