package com.mivetix.core.instancemanager;

import java.util.List;

/** Validation report record. */
public record ValidationReport(boolean valid, List<String> errors, List<String> warnings) {}
