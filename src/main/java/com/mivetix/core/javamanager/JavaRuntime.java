/*
 * One registered Java installation; detectedAt holds epoch millis.
 */
package com.mivetix.core.javamanager;

public record JavaRuntime(String id, String version, String vendor, String path, boolean isDefault, long detectedAt) {}
