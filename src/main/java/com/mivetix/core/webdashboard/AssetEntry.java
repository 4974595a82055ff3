/*
 * Immutable description of one marketplace asset, keyed by its id.
 */
package com.mivetix.core.webdashboard;

public record AssetEntry(String id, String name, String type, String creator, String version) {}
