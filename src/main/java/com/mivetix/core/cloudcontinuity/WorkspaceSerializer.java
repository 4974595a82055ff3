/*
 * Converts workspace states and snapshots to and from byte arrays using Java object streams.
 * Fields are written in a fixed order, and the matching read method consumes them in that same
 * order. Maps are written as HashMap copies so the stream holds one concrete map type, and reads
 * install a class filter before the first readObject. Failures are logged and become an empty
 * array on write or null on read, so callers must check for those values rather than catch
 * exceptions.
 */
package com.mivetix.core.cloudcontinuity;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class WorkspaceSerializer {
    private static final Logger log = LoggerFactory.getLogger(WorkspaceSerializer.class);
    /**
     * Label returned by getFormat; it is not written into the serialized bytes.
     */
    private static final String FORMAT = "hero_continuity_v1";
    // Only the types written by this serializer may be read back
    private static final ObjectInputFilter ALLOWED_CLASSES =
            ObjectInputFilter.Config.createFilter("java.lang.String;java.util.HashMap;java.util.Map$Entry;!*");

    public byte[] serialize(WorkspaceState state) {
        // A null state serializes to an empty array, which deserialize maps back to null.
        if (state == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(state.userId());
            // The record holds Map.copyOf results, whose implementation classes are not among the
            // filter's allowed names, so each map is rewritten as a HashMap.
            oos.writeObject(new HashMap<>(state.openProjects()));
            oos.writeObject(new HashMap<>(state.pendingOps()));
            oos.writeObject(state.notificationCursor());
            oos.writeObject(new HashMap<>(state.featureFlags()));
            oos.writeObject(new HashMap<>(state.entitlements()));
            // flush moves the stream's buffered data into baos before toByteArray reads it;
            // without it, the tail of the data could be missing.
            oos.flush();
            byte[] data = baos.toByteArray();
            log.info("Serialized workspace state for user {} ({} bytes)", state.userId(), data.length);
            return data;
        } catch (IOException e) {
            log.error("Failed to serialize workspace state: {}", e.getMessage());
            return new byte[0];
        }
    }

    @SuppressWarnings("unchecked")
    public WorkspaceState deserialize(byte[] data) {
        // Empty input returns null before any stream is opened, matching the empty array produced
        // when a write fails.
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            ObjectInputStream ois = new ObjectInputStream(bais);
            // The filter is set before any readObject so that it checks every object read. A
            // rejected class surfaces as InvalidClassException, which is an IOException, so the
            // method returns null.
            ois.setObjectInputFilter(ALLOWED_CLASSES);
            // Reads mirror the write order exactly. Any other order would mismatch types and throw
            // ClassCastException, which this catch does not cover.
            String userId = (String) ois.readObject();
            Map<String, String> openProjects = (Map<String, String>) ois.readObject();
            Map<String, String> pendingOps = (Map<String, String>) ois.readObject();
            String notificationCursor = (String) ois.readObject();
            Map<String, String> featureFlags = (Map<String, String>) ois.readObject();
            Map<String, String> entitlements = (Map<String, String>) ois.readObject();
            log.info("Deserialized workspace state for user {}", userId);
            // The record constructor copies the maps with Map.copyOf, so the returned state does
            // not share the deserialized HashMaps.
            return new WorkspaceState(userId, openProjects, pendingOps, notificationCursor, featureFlags, entitlements);
        } catch (IOException | ClassNotFoundException e) {
            log.error("Failed to deserialize workspace state: {}", e.getMessage());
            return null;
        }
    }

    public byte[] serializeSnapshot(ContinuitySnapshot snapshot) {
        if (snapshot == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(snapshot.id());
            oos.writeObject(snapshot.userId());
            oos.writeObject(snapshot.state());
            oos.writeObject(snapshot.deviceId());
            // createdAt and version are written as primitives, so the reader must use readLong and
            // readInt at the same positions, not readObject.
            oos.writeLong(snapshot.createdAt());
            oos.writeInt(snapshot.version());
            oos.flush();
            byte[] data = baos.toByteArray();
            log.info("Serialized snapshot {} ({} bytes)", snapshot.id(), data.length);
            return data;
        } catch (IOException e) {
            log.error("Failed to serialize snapshot: {}", e.getMessage());
            return new byte[0];
        }
    }

    public ContinuitySnapshot deserializeSnapshot(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            ObjectInputStream ois = new ObjectInputStream(bais);
            ois.setObjectInputFilter(ALLOWED_CLASSES);
            String id = (String) ois.readObject();
            String userId = (String) ois.readObject();
            // The state comes back as the nested bytes produced by serialize, still to be decoded
            // with deserialize.
            byte[] state = (byte[]) ois.readObject();
            String deviceId = (String) ois.readObject();
            long createdAt = ois.readLong();
            int version = ois.readInt();
            ContinuitySnapshot snapshot = new ContinuitySnapshot(id, userId, state, deviceId, createdAt, version);
            log.info("Deserialized snapshot {}", id);
            return snapshot;
        } catch (IOException | ClassNotFoundException e) {
            log.error("Failed to deserialize snapshot: {}", e.getMessage());
            return null;
        }
    }

    public String getFormat() {
        return FORMAT;
    }
}
