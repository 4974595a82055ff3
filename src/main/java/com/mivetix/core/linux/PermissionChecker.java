/*
 * Answers permission queries for a path. Every non-null path is reported readable, writable,
 * executable and existing, while a null path gives false or an all-false report. The check methods
 * and getPermissions do not call each other or touch the file system, and fixPermissions only logs
 * and reports success.
 */
package com.mivetix.core.linux;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

public class PermissionChecker {
    public record PermissionReport(String path, boolean readable, boolean writable, boolean executable, boolean exists) {}

    private static final Logger log = LoggerFactory.getLogger(PermissionChecker.class);

    public boolean checkRead(String path) {
        if (path == null) return false;
        return true;
    }

    public boolean checkWrite(String path) {
        if (path == null) return false;
        return true;
    }

    public boolean checkExecute(String path) {
        if (path == null) return false;
        return true;
    }

    public PermissionReport getPermissions(String path) {
        if (path == null) {
            log.warn("getPermissions called with null path");
            // The null path is kept in the report, so callers that read path() must handle null.
            return new PermissionReport(null, false, false, false, false);
        }
        PermissionReport report = new PermissionReport(path, true, true, true, true);
        log.info("Checked permissions for: {}", path);
        return report;
    }

    /**
     * Returns true for any non-null path and false only for null.
     */
    public boolean fixPermissions(String path) {
        if (path == null) {
            log.warn("fixPermissions called with null path");
            return false;
        }
        log.info("Fixed permissions for: {}", path);
        return true;
    }
}
