/*
 * Keeps a current route with browser-style back and forward stacks. navigate pushes the current
 * route onto the back stack and clears the forward one, and goBack and goForward move the current
 * route between the two stacks. Only navigate reports to UIDiagnostics, so back and forward moves
 * are not recorded there. Registered routes are stored, but navigate does not look them up.
 */
package com.mivetix.core.crossplatformui;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class NavigationShell {
    private static final Logger log = LoggerFactory.getLogger(NavigationShell.class);

    private final CopyOnWriteArrayList<String> history = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<String> forwardHistory = new CopyOnWriteArrayList<>();
    private final Map<String, String> routeRegistry = new ConcurrentHashMap<>();
    /**
     * Starts empty, and an empty current route is never pushed onto history.
     */
    private String currentRoute = "";
    private final UIDiagnostics diagnostics;

    public NavigationShell(UIDiagnostics diagnostics) {
        this.diagnostics = diagnostics;
    }

    public void navigate(String route, Map<String, String> params) {
        // Null becomes "", so it is also skipped when the next navigation pushes history.
        if (route == null) route = "";
        if (!currentRoute.isEmpty()) {
            history.add(currentRoute);
        }
        // A fresh navigation drops forward entries: after A, B and C, going back to B and then
        // navigating to D leaves history [A, B] and no forward route.
        forwardHistory.clear();
        currentRoute = route;
        diagnostics.recordNavigation(route);
        // params are only logged.
        log.info("Navigated to: {} with params: {}", route, params);
    }

    public void goBack() {
        if (history.isEmpty()) {
            log.warn("Cannot go back: history is empty");
            return;
        }
        forwardHistory.add(currentRoute);
        // Pops the newest back entry; the route being left goes onto the forward stack above.
        currentRoute = history.remove(history.size() - 1);
        log.info("Navigated back to: {}", currentRoute);
    }

    public void goForward() {
        if (forwardHistory.isEmpty()) {
            log.warn("Cannot go forward: forward history is empty");
            return;
        }
        history.add(currentRoute);
        // Pops the newest forward entry after pushing the current route back onto history.
        currentRoute = forwardHistory.remove(forwardHistory.size() - 1);
        log.info("Navigated forward to: {}", currentRoute);
    }

    public String getCurrentRoute() {
        return currentRoute;
    }

    public List<String> getHistory() {
        return List.copyOf(history);
    }

    public boolean canGoBack() {
        return !history.isEmpty();
    }

    public boolean canGoForward() {
        return !forwardHistory.isEmpty();
    }

    public void clearHistory() {
        // The current route is kept; only the stacks are emptied.
        history.clear();
        forwardHistory.clear();
        log.info("Cleared navigation history");
    }

    public void registerRoute(String name, String component) {
        if (name == null || component == null) {
            log.warn("Attempted to register route with null arguments");
            return;
        }
        // Registering an existing name replaces its component.
        routeRegistry.put(name, component);
        log.info("Registered route: {} -> {}", name, component);
    }
}
