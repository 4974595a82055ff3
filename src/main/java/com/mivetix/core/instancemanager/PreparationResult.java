/*
 * Launch readiness, warnings, the Java executable path and the JVM arguments.
 */
package com.mivetix.core.instancemanager;

import java.util.List;

public record PreparationResult(boolean ready, List<String> warnings, String javaPath, List<String> jvmArgs) {}
