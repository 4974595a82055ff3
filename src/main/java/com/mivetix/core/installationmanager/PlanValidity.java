/*
 * Validity flag for an install plan, together with the list of errors found.
 */
package com.mivetix.core.installationmanager;

import java.util.List;

public record PlanValidity(
    boolean valid,
    List<String> errors
) {}
