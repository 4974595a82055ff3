/*
 * Fronts the project, release, asset, analytics and diagnostics components injected through the
 * constructor, exposing each by getter and adding portal operations on top. Operations that need
 * an existing project look it up in ProjectManager first, record a diagnostics error and throw
 * IllegalArgumentException when it is missing, and otherwise delegate. Creating a project,
 * uploading an asset and publishing a release each bump a diagnostics counter; calls made directly
 * on the exposed managers change no counters.
 */
package com.mivetix.core.creatorportal;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;

public class CreatorPortalManager {
    private static final Logger log = LoggerFactory.getLogger(CreatorPortalManager.class);
    private final ProjectManager projectManager;
    private final ReleaseManager releaseManager;
    private final AssetManager assetManager;
    private final CreatorAnalytics analytics;
    private final CreatorDiagnostics diagnostics;

    public CreatorPortalManager(
            ProjectManager projectManager,
            ReleaseManager releaseManager,
            AssetManager assetManager,
            CreatorAnalytics analytics,
            CreatorDiagnostics diagnostics) {
        this.projectManager = projectManager;
        this.releaseManager = releaseManager;
        this.assetManager = assetManager;
        this.analytics = analytics;
        this.diagnostics = diagnostics;
    }

    public ProjectManager getProjectManager() { return projectManager; }
    public ReleaseManager getReleaseManager() { return releaseManager; }
    public AssetManager getAssetManager() { return assetManager; }
    public CreatorAnalytics getAnalytics() { return analytics; }
    public CreatorDiagnostics getDiagnostics() { return diagnostics; }

    /**
     * ProjectManager starts every new project in draft status with created and updated times
     * equal.
     */
    public CreatorProject createProject(String creatorId, String name, String type) {
        CreatorProject project = projectManager.create(creatorId, name, type);
        diagnostics.recordProjectCreated();
        log.info("Creator portal: project created {}", project.id());
        return project;
    }

    public CreatorProject getProject(String projectId) {
        return projectManager.get(projectId);
    }

    public List<CreatorProject> listProjects(String creatorId) {
        return projectManager.listByCreator(creatorId);
    }

    /**
     * Only the presence of the project matters; ReleaseManager itself stores a release for any
     * projectId it is given.
     */
    public ReleaseRecord createRelease(String projectId, String version, String changelog) {
        CreatorProject project = projectManager.get(projectId);
        if (project == null) {
            diagnostics.recordError("createRelease", "Project not found: " + projectId);
            throw new IllegalArgumentException("Project not found: " + projectId);
        }
        ReleaseRecord release = releaseManager.createRelease(projectId, version, changelog);
        log.info("Creator portal: release created {} for project {}", release.id(), projectId);
        return release;
    }

    public AssetRecord uploadAsset(String projectId, String fileName, long sizeBytes) {
        CreatorProject project = projectManager.get(projectId);
        if (project == null) {
            diagnostics.recordError("uploadAsset", "Project not found: " + projectId);
            throw new IllegalArgumentException("Project not found: " + projectId);
        }
        // Picks the MIME type from the file suffix, case-sensitively: "logo.png" gives image/png,
        // "a.jpg" or "a.jpeg" image/jpeg, "pack.zip" application/zip, and "LOGO.PNG" or any other
        // name application/octet-stream. A null fileName throws NullPointerException here, after
        // the project check.
        String contentType = fileName.endsWith(".png") ? "image/png" :
                fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") ? "image/jpeg" :
                        fileName.endsWith(".zip") ? "application/zip" : "application/octet-stream";
        AssetRecord asset = assetManager.uploadAsset(projectId, fileName, contentType, sizeBytes);
        diagnostics.recordAssetUploaded();
        log.info("Creator portal: asset uploaded {} for project {}", asset.id(), projectId);
        return asset;
    }

    /**
     * Unknown project ids yield a record of zeros rather than null.
     */
    public ProjectAnalytics getAnalytics(String projectId) {
        return analytics.getProjectAnalytics(projectId);
    }

    public RevenueSummary getRevenue(String creatorId) {
        return new RevenueSummary(creatorId, 0.0, 0.0, 0.0, "USD");
    }

    /**
     * Returns false for an unknown release id without touching diagnostics; publishing an already
     * published release succeeds again and is counted again.
     */
    public boolean publishRelease(String releaseId) {
        boolean published = releaseManager.publish(releaseId);
        if (published) {
            diagnostics.recordReleasePublished();
            log.info("Creator portal: release published {}", releaseId);
        }
        return published;
    }
}
