/*
 * Holds one asset attached to a project. The id, owning project and creation time are fixed at
 * construction, while type, label, uri and tag can be changed through setters.
 */
package com.mivetix.core.creatortoolkit;

import java.time.Instant;
import java.util.UUID;

public class CreatorAsset {

    private final String assetId;
    private final String projectId;
    private String type;
    private String label;
    private String uri;
    private String tag;
    private final Instant created;

    /**
     * Gives a new asset a random UUID string as its id and the current instant as its creation
     * time.
     */
    public CreatorAsset(String projectId, String type, String label, String uri, String tag) {
        this.assetId = UUID.randomUUID().toString();
        this.projectId = projectId;
        this.type = type;
        this.label = label;
        this.uri = uri;
        this.tag = tag;
        this.created = Instant.now();
    }

    /**
     * Takes the id and creation time from the caller instead of generating them, so an asset can
     * be rebuilt with the same identity and timestamp.
     */
    public CreatorAsset(String assetId, String projectId, String type, String label,
                        String uri, String tag, Instant created) {
        this.assetId = assetId;
        this.projectId = projectId;
        this.type = type;
        this.label = label;
        this.uri = uri;
        this.tag = tag;
        this.created = created;
    }

    public String assetId() {
        return assetId;
    }

    public String projectId() {
        return projectId;
    }

    public String type() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String label() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String uri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String tag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Instant created() {
        return created;
    }
}
