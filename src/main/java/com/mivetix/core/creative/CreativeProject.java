/*
 * Mutable project holding an identity, text fields, assets, milestones and collaboration settings.
 * The id, owner and creation time are fixed at construction, while name, description and
 * collaboration can be replaced. The asset and milestone lists are plain ArrayLists with no
 * locking. Their getters return List.copyOf snapshots, so the lists change only through the add,
 * remove and complete methods.
 */
package com.mivetix.core.creative;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CreativeProject {
    private final String projectId;
    private String name;
    private String description;
    private final String ownerId;
    private final List<AssetReference> assets = new ArrayList<>();
    private final List<Milestone> milestones = new ArrayList<>();
    private CollaborationState collaboration;
    private final Instant created;

    public CreativeProject(String name, String description, String ownerId) {
        this.projectId = UUID.randomUUID().toString();
        this.name = name;
        this.description = description;
        this.ownerId = ownerId;
        // Default settings: not shared, comments allowed, editing off, and no collaborators.
        this.collaboration = new CollaborationState(false, true, false, List.of());
        this.created = Instant.now();
    }

    public String projectId() { return projectId; }
    public String name() { return name; }
    public void setName(String n) { name = n; }
    public String description() { return description; }
    public void setDescription(String d) { description = d; }
    public String ownerId() { return ownerId; }
    public List<AssetReference> assets() { return List.copyOf(assets); }
    public void addAsset(AssetReference a) { assets.add(a); }
    /**
     * Removes every asset whose id matches. If none matches, the list is left unchanged.
     */
    public void removeAsset(String assetId) { assets.removeIf(a -> a.assetId().equals(assetId)); }
    public List<Milestone> milestones() { return List.copyOf(milestones); }
    public void addMilestone(Milestone m) { milestones.add(m); }
    /**
     * Milestone is immutable, so completing one swaps the element at the same index for a
     * completed copy, which keeps the list order. Every entry with that id is replaced, and an
     * unknown id changes nothing.
     */
    public void completeMilestone(String milestoneId) {
        for (int i = 0; i < milestones.size(); i++) {
            if (milestones.get(i).milestoneId().equals(milestoneId)) {
                milestones.set(i, milestones.get(i).complete());
            }
        }
    }
    public CollaborationState collaboration() { return collaboration; }
    public void setCollaboration(CollaborationState c) { collaboration = c; }
    public Instant created() { return created; }
}
