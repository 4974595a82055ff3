/*
 * Holds one packet: a random UUID id, a type string, a creation time in milliseconds, a
 * replaceable payload and a concurrent header map. size() estimates its byte length from the
 * headers' text form plus the payload.
 */
package com.mivetix.core.network;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** A network packet with header and payload. */
public class Packet {
    private final String id;
    private final String type;
    private final Map<String, Object> headers = new ConcurrentHashMap<>();
    private byte[] payload;
    private final long timestamp;

    public Packet(String type) {
        this.id = UUID.randomUUID().toString();
        this.type = type;
        this.timestamp = System.currentTimeMillis();
    }

    public Packet(String type, byte[] payload) {
        this(type);
        this.payload = payload;
    }

    public String id() { return id; }
    public String type() { return type; }
    public byte[] payload() { return payload; }
    public long timestamp() { return timestamp; }

    public void setHeader(String key, Object value) { headers.put(key, value); }
    public Object getHeader(String key) { return headers.get(key); }
    /**
     * Returns an unmodifiable copy, so later setHeader calls do not show in it; the backing map
     * already rejects null keys and values.
     */
    public Map<String, Object> headers() { return Map.copyOf(headers); }

    public void setPayload(byte[] payload) { this.payload = payload; }
    public int size() {
        // Header bytes come from the map's toString in the platform charset. With no headers that
        // is {}, so a 5-byte payload gives 7, and a null payload adds 0.
        int hdrSize = headers.toString().getBytes().length;
        return hdrSize + (payload != null ? payload.length : 0);
    }
}
