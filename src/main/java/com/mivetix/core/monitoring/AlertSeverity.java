/*
 * Severity levels copied from a rule onto each alert it raises.
 */
package com.mivetix.core.monitoring;

public enum AlertSeverity { INFO, WARNING, CRITICAL }
