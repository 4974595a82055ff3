/*
 * Point-in-time copy of the four diagnostics counters.
 */
package com.mivetix.core.expansion;

public record ExpansionReport(
    long totalExtensionPoints,
    long totalNamespaces,
    long totalValidations,
    long errorCount
) {}
