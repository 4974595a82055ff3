/*
 * Maps method and path-prefix pairs to target service names and resolves a request to the longest
 * matching prefix. Routes are keyed by upper-cased method plus prefix, so adding the same pair
 * again replaces its target. Each lookup scans every route.
 */
package com.mivetix.core.apigateway;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Router {
    private static final Logger log = LoggerFactory.getLogger(Router.class);
    private final Map<String, RouteTarget> routes = new ConcurrentHashMap<>();

    public record RouteTarget(String method, String pathPrefix, String targetService) {}

    public void addRoute(String method, String pathPrefix, String targetService) {
        if (method == null || pathPrefix == null || targetService == null) return;
        // Key example: ("get", "/api", s) is stored under "GET /api", and a later ("GET", "/api",
        // t) overwrites it.
        routes.put(method.toUpperCase() + " " + pathPrefix, new RouteTarget(method.toUpperCase(), pathPrefix, targetService));
        log.info("Route {} {} -> {}", method, pathPrefix, targetService);
    }

    public RouteTarget resolveRoute(String method, String path) {
        if (method == null || path == null) return null;
        RouteTarget best = null;
        for (RouteTarget route : routes.values()) {
            // The longest prefix wins: with "/api" and "/api/users", the path "/api/users/7"
            // resolves to "/api/users". The match is a plain string prefix, so "/api" also matches
            // "/apix". With no match the result is null.
            if (route.method().equalsIgnoreCase(method) && path.startsWith(route.pathPrefix())
                    && (best == null || route.pathPrefix().length() > best.pathPrefix().length())) {
                best = route;
            }
        }
        return best;
    }

    public int routeCount() {
        return routes.size();
    }
}
