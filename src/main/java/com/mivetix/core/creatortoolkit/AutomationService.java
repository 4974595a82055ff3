/*
 * Keeps, per project id, a list of source URIs added by scheduleBackgroundImport.
 * getPendingExports reads that list back and cancelExport takes one entry out. generateMetadata
 * only writes a log line and changes no state.
 */
package com.mivetix.core.creatortoolkit;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AutomationService {

    private static final Logger log = LoggerFactory.getLogger(AutomationService.class);
    /**
     * Keyed by project id. Each list holds URIs in the order they were scheduled and keeps
     * duplicates.
     */
    private final Map<String, java.util.List<String>> projectExports = new ConcurrentHashMap<>();

    public void scheduleBackgroundImport(String projectId, String sourceUri) {
        log.info("Scheduled background import for project {} from {}", projectId, sourceUri);
        projectExports.computeIfAbsent(projectId, k -> new ArrayList<>()).add(sourceUri);
    }

    public void generateMetadata(String projectId) {
        log.info("Generated metadata for project {}", projectId);
    }

    public java.util.List<String> getPendingExports(String projectId) {
        // Returns an unmodifiable copy, so callers cannot change the stored list; an unknown
        // project gives an empty list.
        return java.util.List.copyOf(projectExports.getOrDefault(projectId, java.util.List.of()));
    }

    public boolean cancelExport(String projectId, String sourceUri) {
        java.util.List<String> exports = projectExports.get(projectId);
        if (exports != null) {
            // Removes only the first matching URI, so a URI scheduled twice stays pending once. A
            // list emptied this way stays in the map.
            boolean removed = exports.remove(sourceUri);
            if (removed) {
                log.info("Cancelled export {} for project {}", sourceUri, projectId);
                return true;
            }
        }
        return false;
    }
}
