/*
 * Holds one creator project. Its id and creation time are fixed at construction, while name,
 * description, owner and workflow stage change through setters that CreatorManager calls.
 */
package com.mivetix.core.creatortoolkit;

import java.time.Instant;
import java.util.UUID;

public class CreatorProject {

    private final String projectId;
    private String name;
    private String description;
    private String ownerId;
    /**
     * The current stage; setWorkflow accepts any CreatorWorkflow value, and no order between
     * stages is enforced.
     */
    private CreatorWorkflow workflow;
    private final Instant created;

    /**
     * A new project gets a random UUID id and the current instant, and always starts in the DRAFT
     * stage.
     */
    public CreatorProject(String name, String description, String ownerId) {
        this.projectId = UUID.randomUUID().toString();
        this.name = name;
        this.description = description;
        this.ownerId = ownerId;
        this.workflow = CreatorWorkflow.DRAFT;
        this.created = Instant.now();
    }

    /**
     * Takes id, workflow and creation time from the caller, so a project can be rebuilt with its
     * identity and stage as given.
     */
    public CreatorProject(String projectId, String name, String description,
                          String ownerId, CreatorWorkflow workflow, Instant created) {
        this.projectId = projectId;
        this.name = name;
        this.description = description;
        this.ownerId = ownerId;
        this.workflow = workflow;
        this.created = created;
    }

    public String projectId() {
        return projectId;
    }

    public String name() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String description() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String ownerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public CreatorWorkflow workflow() {
        return workflow;
    }

    public void setWorkflow(CreatorWorkflow workflow) {
        this.workflow = workflow;
    }

    public Instant created() {
        return created;
    }
}
