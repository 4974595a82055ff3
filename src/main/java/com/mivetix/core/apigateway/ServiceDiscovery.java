package com.mivetix.core.apigateway;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Registry of the backend services the gateway knows, with their health. */
public class ServiceDiscovery {
    private static final Logger log = LoggerFactory.getLogger(ServiceDiscovery.class);
    private final Map<String, ServiceEndpoint> services = new ConcurrentHashMap<>();

    /** A backend service: its name, address and whether it is healthy. */
    public record ServiceEndpoint(String name, String address, boolean healthy) {}

    /** Registers an endpoint, replacing an earlier one of the same name. */
    public void register(ServiceEndpoint endpoint) {
        if (endpoint == null || endpoint.name() == null) return;
        services.put(endpoint.name(), endpoint);
        log.info("Service {} at {} registered (healthy={})", endpoint.name(), endpoint.address(), endpoint.healthy());
    }

    /** Every registered endpoint. */
    public List<ServiceEndpoint> getAllServices() {
        return List.copyOf(services.values());
    }
}
