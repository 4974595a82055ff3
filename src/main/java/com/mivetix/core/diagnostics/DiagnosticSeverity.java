package com.mivetix.core.diagnostics;

/** Diagnostic severity classification. */
public enum DiagnosticSeverity {
    DEBUG, INFO, WARNING, ERROR, CRITICAL
}
