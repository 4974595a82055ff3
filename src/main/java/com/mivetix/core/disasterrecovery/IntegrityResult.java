/*
 * Result of checking one backup, with checksum and error messages.
 */
package com.mivetix.core.disasterrecovery;

import java.util.List;

public record IntegrityResult(
    String backupId,
    boolean valid,
    long checkedAt,
    String checksum,
    List<String> errors
) {}
