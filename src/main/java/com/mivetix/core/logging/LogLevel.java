/*
 * Severities in declared order, from TRACE through CRITICAL, followed by AUDIT.
 */
package com.mivetix.core.logging;

public enum LogLevel {
    TRACE, DEBUG, INFO, WARNING, ERROR, CRITICAL, AUDIT
}
