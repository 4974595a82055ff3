/*
 * Schedule definition holding a cron expression and the data types to back up for one user.
 */
package com.mivetix.core.backuprestore;

import java.util.List;

public record BackupSchedule(
        String id,
        String userId,
        String cronExpression,
        List<String> dataTypes,
        boolean active,
        long createdAt
) {}
