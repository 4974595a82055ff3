/*
 * Issues short codes and turns a matching code into a linked device for the same user. A code
 * stays stored until a successful link consumes it, so each code links at most one device.
 */
package com.mivetix.core.companion;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceLinkingService {
    private final ConcurrentHashMap<String, String> linkingCodes;
    private final ConcurrentHashMap<String, List<LinkedDevice>> userDevices;
    private final ConcurrentHashMap<String, String> codeToUser;

    public DeviceLinkingService() {
        this.linkingCodes = new ConcurrentHashMap<>();
        this.userDevices = new ConcurrentHashMap<>();
        this.codeToUser = new ConcurrentHashMap<>();
    }

    public String generateLinkingCode(String userId) {
        // Takes the first eight characters of a random UUID, which are hex digits, and uppercases
        // them.
        String code = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
        linkingCodes.put(code, userId);
        // Keyed by user id and holding only the latest code; earlier codes stay valid in
        // linkingCodes until used.
        codeToUser.put(userId, code);
        return code;
    }

    public boolean linkDevice(String userId, String linkingCode) {
        String linkedUser = linkingCodes.get(linkingCode);
        // Fails when the code is unknown, already consumed or issued to a different user.
        if (linkedUser != null && linkedUser.equals(userId)) {
            // The device id is the code prefixed with dev_, and the code itself becomes the device
            // token.
            String deviceId = "dev_" + linkingCode;
            LinkedDevice device = new LinkedDevice(deviceId, linkingCode, "unknown", System.currentTimeMillis(), true);
            userDevices.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>()).add(device);
            linkingCodes.remove(linkingCode);
            return true;
        }
        return false;
    }

    public List<LinkedDevice> getLinkedDevices(String userId) {
        return userDevices.getOrDefault(userId, List.of());
    }

    public boolean unlinkDevice(String userId, String deviceId) {
        List<LinkedDevice> devices = userDevices.get(userId);
        if (devices == null) {
            return false;
        }
        return devices.removeIf(d -> d.deviceId().equals(deviceId));
    }

    public boolean validateLinkingCode(String code) {
        return linkingCodes.containsKey(code);
    }
}
