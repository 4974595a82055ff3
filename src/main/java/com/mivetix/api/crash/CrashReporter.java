/*
 * Declares how crash reports are handled: submitting one, saving to and listing a directory,
 * switching automatic reporting, and fetching the last crash.
 */
package com.mivetix.api.crash;

import java.nio.file.Path;
import java.util.List;

/** Receives and stores crash reports. */
public interface CrashReporter {
    void submit(CrashReport report);

    void saveLocal(CrashReport report, Path directory);

    List<CrashReport> localReports(Path directory);

    void setAutoReport(boolean enabled);

    boolean isAutoReport();

    CrashReport lastCrash();
}
