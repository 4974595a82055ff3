/*
 * One stored copy of a user's data of one type, with its version.
 */
package com.mivetix.core.cloudsync;

import java.util.Map;

public record Snapshot(String id, String userId, String dataType,
                        Map<String, String> data, long createdAt, int version) {}
