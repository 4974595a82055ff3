/*
 * Stores endpoints under a key made of the upper-cased method plus the path, so a lookup matches
 * only an exact path and uses no patterns. Because ResolvedEndpoint is immutable, deprecating an
 * endpoint replaces its stored record under the same key.
 */
package com.mivetix.core.publicapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class EndpointRegistry {
    private final ConcurrentMap<String, ResolvedEndpoint> endpoints = new ConcurrentHashMap<>();

    public void register(String method, String path, ApiEndpoint endpoint) {
        String key = key(method, path);
        // Initial deprecation comes from the endpoint's own flag, with no migration guide.
        // Registering the same method and path again overwrites the earlier record.
        endpoints.put(key, new ResolvedEndpoint(method, path, endpoint, endpoint.deprecated(), null));
    }

    public ResolvedEndpoint resolve(String method, String path) {
        return endpoints.get(key(method, path));
    }

    /**
     * Marks every method registered under this exact path, such as GET and POST on "/items", by
     * putting a new record over the old one. An unknown path changes nothing.
     */
    public void deprecate(String path, String migrationGuide) {
        for (Map.Entry<String, ResolvedEndpoint> entry : endpoints.entrySet()) {
            if (entry.getValue().path().equals(path)) {
                ResolvedEndpoint re = entry.getValue();
                endpoints.put(entry.getKey(), new ResolvedEndpoint(
                        re.method(), re.path(), re.endpoint(), true, migrationGuide));
            }
        }
    }

    public List<ResolvedEndpoint> getAllEndpoints() {
        return new ArrayList<>(endpoints.values());
    }

    public List<ResolvedEndpoint> getDeprecatedEndpoints() {
        return endpoints.values().stream()
                .filter(ResolvedEndpoint::deprecated)
                .toList();
    }

    public int endpointCount() {
        return endpoints.size();
    }

    /**
     * Upper-casing lets "get" and "GET" share the key "GET:/items"; the path stays case-sensitive.
     */
    private static String key(String method, String path) {
        return method.toUpperCase() + ":" + path;
    }
}
