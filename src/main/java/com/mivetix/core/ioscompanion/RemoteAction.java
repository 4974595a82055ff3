/*
 * Immutable action; status moves queued, executed or cancelled via replaced copies.
 */
package com.mivetix.core.ioscompanion;

import java.util.Map;

public record RemoteAction(String id, String type, Map<String, String> params, String status, long createdAt) {
}
