/*
 * Environment check result: overall validity, plus separate lists of warning and error messages.
 */
package com.mivetix.core.steamdeck;

import java.util.List;

public record EnvValidation(boolean valid, List<String> warnings, List<String> errors) {}
