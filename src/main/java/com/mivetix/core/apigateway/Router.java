package com.mivetix.core.apigateway;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Maps a request's method and path to the service that handles it; the longest matching path prefix wins. */
public class Router {
    private static final Logger log = LoggerFactory.getLogger(Router.class);
    private final Map<String, RouteTarget> routes = new ConcurrentHashMap<>();

    /** A route: requests with this method whose path starts with pathPrefix go to targetService. */
    public record RouteTarget(String method, String pathPrefix, String targetService) {}

    /** Adds (or replaces) the route for this method and path prefix. */
    public void addRoute(String method, String pathPrefix, String targetService) {
        if (method == null || pathPrefix == null || targetService == null) return;
        routes.put(method.toUpperCase() + " " + pathPrefix, new RouteTarget(method.toUpperCase(), pathPrefix, targetService));
        log.info("Route {} {} -> {}", method, pathPrefix, targetService);
    }

    /** The route with the longest prefix of path for this method, or null when none matches. */
    public RouteTarget resolveRoute(String method, String path) {
        if (method == null || path == null) return null;
        RouteTarget best = null;
        for (RouteTarget route : routes.values()) {
            if (route.method().equalsIgnoreCase(method) && path.startsWith(route.pathPrefix())
                    && (best == null || route.pathPrefix().length() > best.pathPrefix().length())) {
                best = route;
            }
        }
        return best;
    }

    /** Number of routes added. */
    public int routeCount() {
        return routes.size();
    }
}
