/*
 * Holds service endpoints keyed by name and returns snapshots of them; a later registration under
 * the same name replaces the earlier one.
 */
package com.mivetix.core.apigateway;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceDiscovery {
    private static final Logger log = LoggerFactory.getLogger(ServiceDiscovery.class);
    private final Map<String, ServiceEndpoint> services = new ConcurrentHashMap<>();

    public record ServiceEndpoint(String name, String address, boolean healthy) {}

    public void register(ServiceEndpoint endpoint) {
        // A null endpoint or a null name is ignored without logging.
        if (endpoint == null || endpoint.name() == null) return;
        services.put(endpoint.name(), endpoint);
        log.info("Service {} at {} registered (healthy={})", endpoint.name(), endpoint.address(), endpoint.healthy());
    }

    public List<ServiceEndpoint> getAllServices() {
        // Returns an unmodifiable copy, so later registrations don't show in a list already handed
        // out.
        return List.copyOf(services.values());
    }
}
