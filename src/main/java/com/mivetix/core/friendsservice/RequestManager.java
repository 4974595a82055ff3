/*
 * Stores friend requests in a map keyed by a random UUID string and moves them through string
 * statuses: "pending" on creation, then "accepted" or "rejected" by replacing the record, or
 * deleted outright by cancel. Queries scan every stored request, so their cost grows with the
 * total number of requests, including finished ones, which stay stored until cancelled.
 */
package com.mivetix.core.friendsservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestManager {

    private static final Logger log = LoggerFactory.getLogger(RequestManager.class);

    private final ConcurrentMap<String, FriendRequest> requests = new ConcurrentHashMap<>();
    /**
     * Incremented on send and decremented only on cancel; accept and reject replace an entry under
     * the same key, so the value equals the number of stored requests of any status.
     */
    private final AtomicInteger counter = new AtomicInteger();

    public FriendRequest sendRequest(String fromUserId, String toUserId) {
        if (fromUserId == null || toUserId == null) return null;
        if (fromUserId.equals(toUserId)) return null;

        String id = UUID.randomUUID().toString();
        // The creation time is taken from the wall clock in milliseconds.
        FriendRequest request = new FriendRequest(id, fromUserId, toUserId, "pending", System.currentTimeMillis());
        requests.put(id, request);
        counter.incrementAndGet();
        log.info("Friend request sent: {} -> {} ({})", fromUserId, toUserId, id);
        return request;
    }

    public boolean acceptRequest(String requestId) {
        if (requestId == null) return false;

        FriendRequest existing = requests.get(requestId);
        // Only pending requests can change state; a second accept or reject, or one on an unknown
        // id, returns false.
        if (existing == null || !"pending".equals(existing.status())) return false;

        // Records are immutable, so the new status is written as a fresh record under the same id.
        FriendRequest accepted = new FriendRequest(
                existing.id(), existing.fromUserId(), existing.toUserId(),
                "accepted", existing.createdAt());
        requests.put(requestId, accepted);
        log.info("Friend request accepted: {}", requestId);
        return true;
    }

    public boolean rejectRequest(String requestId) {
        if (requestId == null) return false;

        FriendRequest existing = requests.get(requestId);
        if (existing == null || !"pending".equals(existing.status())) return false;

        FriendRequest rejected = new FriendRequest(
                existing.id(), existing.fromUserId(), existing.toUserId(),
                "rejected", existing.createdAt());
        requests.put(requestId, rejected);
        log.info("Friend request rejected: {}", requestId);
        return true;
    }

    public boolean cancelRequest(String requestId) {
        if (requestId == null) return false;

        // Cancel ignores status and removes accepted or rejected requests too.
        FriendRequest removed = requests.remove(requestId);
        if (removed != null) {
            counter.decrementAndGet();
            log.info("Friend request cancelled: {}", requestId);
            return true;
        }
        return false;
    }

    public List<FriendRequest> getPendingRequests(String userId) {
        if (userId == null) return List.of();

        // Keeps only requests addressed to the user that are still pending.
        return requests.values().stream()
                .filter(r -> r.toUserId().equals(userId) && "pending".equals(r.status()))
                .toList();
    }

    public List<FriendRequest> getSentRequests(String userId) {
        if (userId == null) return List.of();

        // Returns requests the user sent in every status, unlike getPendingRequests.
        return requests.values().stream()
                .filter(r -> r.fromUserId().equals(userId))
                .toList();
    }

    public boolean hasPendingRequest(String fromUserId, String toUserId) {
        if (fromUserId == null || toUserId == null) return false;

        // Matches one direction only; a pending request from toUserId to fromUserId does not
        // count.
        return requests.values().stream()
                .anyMatch(r -> r.fromUserId().equals(fromUserId)
                        && r.toUserId().equals(toUserId)
                        && "pending".equals(r.status()));
    }

    public FriendRequest getRequest(String requestId) {
        if (requestId == null) return null;
        return requests.get(requestId);
    }

    public int requestCount() {
        return counter.get();
    }
}
