/*
 * Environment check result: validity flag with warning and error message lists.
 */
package com.mivetix.core.ios;

import java.util.List;

public record EnvValidation(boolean valid, List<String> warnings, List<String> errors) {}
