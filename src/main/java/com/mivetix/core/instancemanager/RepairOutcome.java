/*
 * Result of one repair action, with its action name and message.
 */
package com.mivetix.core.instancemanager;

public record RepairOutcome(boolean success, String action, String message) {}
