/*
 * Snapshot of catalogue counts whose constructor clamps each negative count to zero, so passing -3
 * stores 0.
 */
package com.mivetix.core.sampleprojects;

public record ProjectCatalogueStatus(
    int totalProjects,
    int validated,
    int deprecated,
    int needsUpdate
) {
    public ProjectCatalogueStatus {
        if (totalProjects < 0) totalProjects = 0;
        if (validated < 0) validated = 0;
        if (deprecated < 0) deprecated = 0;
        if (needsUpdate < 0) needsUpdate = 0;
    }
}
