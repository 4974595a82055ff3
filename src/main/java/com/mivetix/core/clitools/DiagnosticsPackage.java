/*
 * Id, collected data map and collection time of a diagnostics snapshot.
 */
package com.mivetix.core.clitools;

import java.util.Map;

public record DiagnosticsPackage(String id, Map<String, Object> data, long collectedAt) {}
