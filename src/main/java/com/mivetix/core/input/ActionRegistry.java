/*
 * Stores input actions by id, keeps a list of key bindings for each action id, and resolves a key
 * press with modifiers to an action. register creates an empty binding list for each new action,
 * and addBinding also creates one on demand, so bindings can exist for ids that have no action.
 * resolve scans the bindings and returns the action of the first one whose context and keys match.
 */
package com.mivetix.core.input;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Maps input actions to bound keys and tracks action categories.
 */
public class ActionRegistry {
    private static final Logger log = LoggerFactory.getLogger(ActionRegistry.class);
    private final Map<String, InputAction> actions = new ConcurrentHashMap<>();
    private final Map<String, List<KeyBinding>> bindings = new ConcurrentHashMap<>();

    public void register(InputAction action) {
        String id = action.id();
        // A repeated id is logged and ignored, which keeps the first action and its bindings.
        if (actions.containsKey(id)) {
            log.warn("Action already registered: {}", id);
            return;
        }
        actions.put(id, action);
        bindings.put(id, new CopyOnWriteArrayList<>());
        log.info("Registered input action: {} ({})", action.displayName(), id);
    }

    public void unregister(String id) {
        actions.remove(id);
        bindings.remove(id);
    }

    public InputAction getAction(String id) {
        return actions.get(id);
    }

    public List<InputAction> getAllActions() {
        return List.copyOf(actions.values());
    }

    public List<InputAction> getActionsByCategory(String category) {
        return actions.values().stream()
                .filter(a -> a.category().equals(category))
                .toList();
    }

    public void addBinding(String actionId, KeyBinding binding) {
        // Creates the list if it is missing, so a binding can be added before its action is
        // registered, or without registering it at all.
        bindings.computeIfAbsent(actionId, k -> new CopyOnWriteArrayList<>()).add(binding);
    }

    public void removeBinding(String actionId, KeyBinding binding) {
        List<KeyBinding> actionBindings = bindings.get(actionId);
        if (actionBindings != null) actionBindings.remove(binding);
    }

    public List<KeyBinding> getBindings(String actionId) {
        return List.copyOf(bindings.getOrDefault(actionId, List.of()));
    }

    public InputAction resolve(int keyCode, int modifiers, InputContext activeContext) {
        // Scan order follows the ConcurrentHashMap entry set, which is not defined, so when two
        // actions share a key and context, which one is returned is not fixed.
        for (Map.Entry<String, List<KeyBinding>> entry : bindings.entrySet()) {
            for (KeyBinding binding : entry.getValue()) {
                // A GLOBAL binding matches in every context; any other binding matches only in the
                // active one.
                if ((binding.context() == activeContext || binding.context() == InputContext.GLOBAL)
                        && binding.matches(keyCode, modifiers)) {
                    // Returns null when the matching binding belongs to an id with no registered
                    // action.
                    return actions.get(entry.getKey());
                }
            }
        }
        return null;
    }

    public void clear() {
        actions.clear();
        bindings.clear();
    }

    public int actionCount() {
        return actions.size();
    }
}
