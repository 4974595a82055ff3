/*
 * Outcome of one step: a success flag, a message and a map of string outputs.
 */
package com.mivetix.core.repair;

import java.util.Map;

public record StepResult(boolean success, String message, Map<String, String> outputData) {}
