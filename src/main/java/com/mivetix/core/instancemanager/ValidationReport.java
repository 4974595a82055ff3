package com.mivetix.core.instancemanager;

import java.util.List;

/** Validation report record. */
record ValidationReport(boolean valid, List<String> errors, List<String> warnings) {}
