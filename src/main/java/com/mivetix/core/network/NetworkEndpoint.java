package com.mivetix.core.network;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * A network endpoint representing a connection to a remote host.
 *
 * Manages connection lifecycle, packet sending, and packet handling.
 */
public class NetworkEndpoint {

    private static final Logger log = LoggerFactory.getLogger(NetworkEndpoint.class);

    private final String id;
    private final NetworkProtocol protocol;
    private final String host;
    private final int port;
    private final Map<String, Consumer<Packet>> handlers = new ConcurrentHashMap<>();
    private volatile boolean connected;
    private final BooleanSupplier trafficEnabled;

    public NetworkEndpoint(String id, NetworkProtocol protocol, String host, int port, BooleanSupplier trafficEnabled) {
        this.id = id;
        this.protocol = protocol;
        this.host = host;
        this.port = port;
        this.trafficEnabled = trafficEnabled;
    }

    /** Get the endpoint ID. */
    public String id() { return id; }

    /** Get the protocol. */
    public NetworkProtocol protocol() { return protocol; }

    /** Get the host. */
    public String host() { return host; }

    /** Get the port. */
    public int port() { return port; }

    /** Check if connected. */
    public boolean isConnected() { return connected; }

    /** Connect to the endpoint. */
    public void connect() {
        if (connected) return;
        connected = true;
        log.info("Connected endpoint: {} ({}://{}:{})",
                id, protocol.name().toLowerCase(), host, port);
    }

    /** Disconnect from the endpoint. */
    public void disconnect() {
        if (!connected) return;
        connected = false;
        log.info("Disconnected endpoint: {}", id);
    }

    /** Send a packet. */
    public void send(Packet packet) {
        if (!connected) {
            log.warn("Cannot send packet, endpoint not connected: {}", id);
            return;
        }
        if (!trafficEnabled.getAsBoolean()) {
            log.warn("Cannot send packet, global traffic disabled: {}", id);
            return;
        }
        log.debug("Sent packet type={} size={} on {}", packet.type(), packet.size(), id);
    }

    /** Register a packet handler for a specific type. */
    public void onPacket(String type, Consumer<Packet> handler) {
        handlers.put(type, handler);
    }

    /** Remove a packet handler. */
    public void removeHandler(String type) {
        handlers.remove(type);
    }

    /** Dispatch a received packet to the handler registered for its type. */
    public void receive(Packet packet) {
        Consumer<Packet> handler = handlers.get(packet.type());
        if (handler != null) {
            handler.accept(packet);
        }
    }
}
