package com.mivetix.core.network;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages network endpoints and their connections.
 */
public class NetworkManager {

    private static final Logger log = LoggerFactory.getLogger(NetworkManager.class);

    private final Map<String, NetworkEndpoint> endpoints = new ConcurrentHashMap<>();
    private volatile boolean globalTrafficEnabled = true;

    /** Create a new network endpoint. */
    public NetworkEndpoint createEndpoint(String id, NetworkProtocol protocol, String host, int port) {
        NetworkEndpoint endpoint = new NetworkEndpoint(id, protocol, host, port, this::isGlobalTrafficEnabled);
        endpoints.put(id, endpoint);
        log.info("Created network endpoint: {} ({}://{}:{})",
                id, protocol.name().toLowerCase(), host, port);
        return endpoint;
    }

    /** Get an endpoint by ID. */
    public NetworkEndpoint getEndpoint(String id) {
        return endpoints.get(id);
    }

    /** Remove an endpoint. */
    public void removeEndpoint(String id) {
        NetworkEndpoint endpoint = endpoints.remove(id);
        if (endpoint != null) {
            endpoint.disconnect();
        }
    }

    /** Connect all endpoints. */
    public void connectAll() {
        for (NetworkEndpoint ep : endpoints.values()) {
            ep.connect();
        }
    }

    /** Disconnect all endpoints. */
    public void disconnectAll() {
        for (NetworkEndpoint ep : endpoints.values()) {
            ep.disconnect();
        }
    }

    /** Set global traffic enabled/disabled. */
    public void setGlobalTrafficEnabled(boolean enabled) {
        this.globalTrafficEnabled = enabled;
    }

    /** Check if global traffic is enabled. */
    public boolean isGlobalTrafficEnabled() {
        return globalTrafficEnabled;
    }

    /** Get endpoint count. */
    public int endpointCount() {
        return endpoints.size();
    }
}
