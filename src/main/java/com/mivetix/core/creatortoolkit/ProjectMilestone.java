/*
 * Holds one project milestone. The id, project and creation time are fixed, while title,
 * description and completion flag can change. CreatorManager marks a milestone complete by storing
 * a new instance instead of calling setCompleted.
 */
package com.mivetix.core.creatortoolkit;

import java.time.Instant;
import java.util.UUID;

public class ProjectMilestone {

    private final String milestoneId;
    private final String projectId;
    private String title;
    private String description;
    private boolean completed;
    private final Instant created;

    /**
     * A new milestone gets a random UUID id and the current instant, and starts as not completed.
     */
    public ProjectMilestone(String projectId, String title, String description) {
        this.milestoneId = UUID.randomUUID().toString();
        this.projectId = projectId;
        this.title = title;
        this.description = description;
        this.completed = false;
        this.created = Instant.now();
    }

    /**
     * Copies every field from the caller, which lets CreatorManager build a completed copy that
     * keeps the original id and creation time.
     */
    public ProjectMilestone(String milestoneId, String projectId, String title,
                            String description, boolean completed, Instant created) {
        this.milestoneId = milestoneId;
        this.projectId = projectId;
        this.title = title;
        this.description = description;
        this.completed = completed;
        this.created = created;
    }

    public String milestoneId() {
        return milestoneId;
    }

    public String projectId() {
        return projectId;
    }

    public String title() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String description() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean completed() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public Instant created() {
        return created;
    }
}
