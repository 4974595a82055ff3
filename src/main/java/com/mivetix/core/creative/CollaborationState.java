/*
 * Immutable sharing settings for a project: whether it is shared, whether comments and editing are
 * allowed, and a list of collaborators.
 */
package com.mivetix.core.creative;

import java.util.List;

public record CollaborationState(boolean shared, boolean allowComments, boolean allowEditing, List<String> collaborators) {}
