/*
 * The states an alert can hold; AlertManager sets them.
 */
package com.mivetix.core.monitoring;

public enum AlertState { ACTIVE, ACKNOWLEDGED, RESOLVED }
