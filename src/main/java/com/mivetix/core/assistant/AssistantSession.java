/*
 * Holds one assistant session as an immutable value. Each add method copies the relevant list,
 * appends one item and freezes the list with List.copyOf. It then returns a new session with
 * lastUpdated set to now and created unchanged.
 */
package com.mivetix.core.assistant;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

public record AssistantSession(String sessionId, String userId, AssistanceMode mode, List<ContextSource> context, List<Recommendation> recommendations, Instant created, Instant lastUpdated) {
    public AssistantSession addContext(ContextSource c) { var list = new ArrayList<>(context); list.add(c); return new AssistantSession(sessionId, userId, mode, List.copyOf(list), recommendations, created, Instant.now()); }
    public AssistantSession addRecommendation(Recommendation r) { var list = new ArrayList<>(recommendations); list.add(r); return new AssistantSession(sessionId, userId, mode, context, List.copyOf(list), created, Instant.now()); }
}
