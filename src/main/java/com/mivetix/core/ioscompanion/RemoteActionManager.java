package com.mivetix.core.ioscompanion;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Signs and executes remote actions.
 */
public class RemoteActionManager {

    private static final Logger log = LoggerFactory.getLogger(RemoteActionManager.class);

    private final ConcurrentHashMap<String, RemoteAction> actions = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, String> signatures = new ConcurrentHashMap<>();

    /**
     * Queues a remote action.
     * @param type Action type
     * @param params Action parameters
     * @return Remote action
     */
    public RemoteAction queueAction(String type, Map<String, String> params) {
        if (type == null) return null;

        String id = UUID.randomUUID().toString();
        RemoteAction action = new RemoteAction(id, type, params != null ? params : Map.of(), "queued", System.currentTimeMillis());
        actions.put(id, action);

        log.info("Action queued: {} ({})", id, type);
        return action;
    }

    /**
     * Executes a queued action.
     * @param actionId Action identifier
     * @return true unless the identifier is null
     */
    public boolean executeAction(String actionId) {
        if (actionId == null) return false;

        actions.computeIfPresent(actionId, (k, a) -> new RemoteAction(a.id(), a.type(), a.params(), "executed", a.createdAt()));
        log.info("Action executed: {}", actionId);
        return true;
    }

    /**
     * Gets all pending actions.
     * @return List of pending actions
     */
    public List<RemoteAction> getPendingActions() {
        return actions.values().stream()
                .filter(a -> "queued".equals(a.status()))
                .collect(ArrayList::new, ArrayList::add, ArrayList::addAll);
    }

    /**
     * Cancels a queued action.
     * @param actionId Action identifier
     */
    public void cancelAction(String actionId) {
        if (actionId == null) return;

        actions.computeIfPresent(actionId, (k, a) -> new RemoteAction(a.id(), a.type(), a.params(), "cancelled", a.createdAt()));
        log.info("Action cancelled: {}", actionId);
    }

    /**
     * Gets action history.
     * @return List of all actions
     */
    public List<RemoteAction> getActionHistory() {
        return Collections.unmodifiableList(new ArrayList<>(actions.values()));
    }

    /**
     * Signs an action.
     * @param actionId Action identifier
     * @param signature Signature
     */
    public void signAction(String actionId, String signature) {
        if (actionId == null || signature == null) return;

        signatures.put(actionId, signature);
        log.info("Action signed: {}", actionId);
    }

    /**
     * Checks whether an action has a recorded signature.
     * @param actionId Action identifier
     * @return true if a signature is recorded
     */
    public boolean verifySignature(String actionId) {
        return actionId != null && signatures.containsKey(actionId);
    }
}
