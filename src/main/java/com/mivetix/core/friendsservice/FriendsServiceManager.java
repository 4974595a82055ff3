/*
 * Coordinates the friend graph, request store, block list, favorites, privacy rules and
 * diagnostics into user-level operations. Each public method validates its arguments, checks rules
 * such as blocks, privacy and existing friendship, then calls the component managers in an order
 * that keeps them consistent. Accepting a request adds the friendship, removing a friend drops
 * favorites both ways, and blocking tears down the friendship and open requests. Diagnostics are
 * recorded only after an operation succeeds.
 */
package com.mivetix.core.friendsservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FriendsServiceManager {

    private static final Logger log = LoggerFactory.getLogger(FriendsServiceManager.class);

    private final FriendGraph friendGraph;
    private final RequestManager requestManager;
    private final BlockManager blockManager;
    private final FavoriteManager favoriteManager;
    private final PrivacyManager privacyManager;
    private final FriendDiagnostics diagnostics;

    public FriendsServiceManager(FriendGraph friendGraph, RequestManager requestManager,
                                  BlockManager blockManager, FavoriteManager favoriteManager,
                                  PrivacyManager privacyManager, FriendDiagnostics diagnostics) {
        this.friendGraph = friendGraph;
        this.requestManager = requestManager;
        this.blockManager = blockManager;
        this.favoriteManager = favoriteManager;
        this.privacyManager = privacyManager;
        this.diagnostics = diagnostics;
    }

    /**
     * Checks run in a fixed order and the first failure decides the message: nulls, self, the
     * recipient having blocked the sender, the recipient's privacy rule, existing friendship, then
     * a pending request in the same direction. A pending request from the recipient to the sender
     * does not stop a new one.
     */
    public FriendRequestResult sendRequest(String fromUserId, String toUserId) {
        if (fromUserId == null || toUserId == null)
            return new FriendRequestResult(false, null, "Invalid user IDs");

        if (fromUserId.equals(toUserId))
            return new FriendRequestResult(false, null, "Cannot send request to yourself");

        // Looks for the sender in the recipient's block list, so it only catches blocks made by
        // the recipient.
        if (blockManager.isBlocked(toUserId, fromUserId))
            return new FriendRequestResult(false, null, "You are blocked by this user");

        if (!privacyManager.canSendRequest(fromUserId, toUserId))
            return new FriendRequestResult(false, null, "User does not accept friend requests");

        if (friendGraph.areFriends(fromUserId, toUserId))
            return new FriendRequestResult(false, null, "Already friends");

        if (requestManager.hasPendingRequest(fromUserId, toUserId))
            return new FriendRequestResult(false, null, "Pending request already exists");

        FriendRequest request = requestManager.sendRequest(fromUserId, toUserId);
        if (request == null)
            return new FriendRequestResult(false, null, "Failed to send request");

        diagnostics.recordRequest();
        log.info("Friend request sent via manager: {} -> {} ({})", fromUserId, toUserId, request.id());
        return new FriendRequestResult(true, request.id(), "Request sent");
    }

    public boolean acceptRequest(String requestId) {
        if (requestId == null) return false;

        // The request is fetched first because the store's acceptRequest returns only a boolean,
        // while adding the friendship needs the two user ids.
        FriendRequest request = findRequestById(requestId);
        if (request == null) return false;

        boolean accepted = requestManager.acceptRequest(requestId);
        // Only a pending-to-accepted transition adds the friendship and counts an acceptance;
        // accepting twice returns false the second time and changes nothing.
        if (accepted) {
            friendGraph.addFriend(request.fromUserId(), request.toUserId());
            diagnostics.recordAcceptance();
            log.info("Friend request accepted via manager: {}", requestId);
        }
        return accepted;
    }

    public boolean rejectRequest(String requestId) {
        if (requestId == null) return false;
        return requestManager.rejectRequest(requestId);
    }

    public boolean cancelRequest(String requestId) {
        if (requestId == null) return false;
        return requestManager.cancelRequest(requestId);
    }

    public boolean removeFriend(String userId, String friendId) {
        if (userId == null || friendId == null) return false;

        boolean removed = friendGraph.removeFriend(userId, friendId);
        if (removed) {
            // Favorites in both directions are dropped, so neither user keeps favoriting someone
            // who is no longer a friend.
            favoriteManager.removeFavorite(userId, friendId);
            favoriteManager.removeFavorite(friendId, userId);
            log.info("Friend removed via manager: {} <-> {}", userId, friendId);
        }
        return removed;
    }

    public boolean blockUser(String userId, String blockedUserId) {
        if (userId == null || blockedUserId == null) return false;

        boolean blocked = blockManager.blockUser(userId, blockedUserId);
        // The cleanup runs only for a new block; a repeat block returns false and skips it.
        if (blocked) {
            friendGraph.removeFriend(userId, blockedUserId);
            friendGraph.removeFriend(blockedUserId, userId);

            // Every request the blocker sent to the blocked user is deleted, whatever its status,
            // because getSentRequests does not filter by status and cancelRequest removes the
            // entry.
            requestManager.getSentRequests(userId).stream()
                    .filter(r -> r.toUserId().equals(blockedUserId))
                    .forEach(r -> requestManager.cancelRequest(r.id()));

            // Pending requests from the blocked user to the blocker are marked rejected rather
            // than deleted.
            requestManager.getPendingRequests(userId).stream()
                    .filter(r -> r.fromUserId().equals(blockedUserId))
                    .forEach(r -> requestManager.rejectRequest(r.id()));

            diagnostics.recordBlock();
            log.info("User blocked via manager: {} blocked {}", userId, blockedUserId);
        }
        return blocked;
    }

    public boolean unblockUser(String userId, String blockedUserId) {
        if (userId == null || blockedUserId == null) return false;
        // Unblocking only clears the block entry; no friendship or request is restored.
        return blockManager.unblockUser(userId, blockedUserId);
    }

    public List<String> getFriends(String userId) {
        if (userId == null) return List.of();
        return friendGraph.getFriends(userId);
    }

    public List<String> getMutualFriends(String userId, String otherUserId) {
        if (userId == null || otherUserId == null) return List.of();
        return friendGraph.getMutualFriends(userId, otherUserId);
    }

    /**
     * Suggests friends of friends, leaving out the user, current friends and anyone the user has
     * blocked, and returns up to limit of them in random order. For example, with candidates [C,
     * D, E] and a limit of 2, the list is shuffled and its first two entries are returned.
     */
    public List<String> getRecommendations(String userId, int limit) {
        if (userId == null || limit <= 0) return List.of();

        Set<String> existing = new HashSet<>(friendGraph.getFriends(userId));
        existing.add(userId);

        List<String> recommendations = new ArrayList<>();
        for (String friend : friendGraph.getFriends(userId)) {
            for (String friendOfFriend : friendGraph.getFriends(friend)) {
                if (!existing.contains(friendOfFriend) && !blockManager.isBlocked(userId, friendOfFriend)) {
                    // The contains check drops candidates reached through more than one friend, so
                    // each appears only once.
                    if (!recommendations.contains(friendOfFriend)) {
                        recommendations.add(friendOfFriend);
                    }
                }
            }
        }

        Collections.shuffle(recommendations);
        // subList returns a view of the shuffled list, capped at its size when limit is larger.
        return recommendations.subList(0, Math.min(limit, recommendations.size()));
    }

    public boolean addFavorite(String userId, String friendId) {
        if (userId == null || friendId == null) return false;
        // Only current friends may be favorited.
        if (!friendGraph.areFriends(userId, friendId)) return false;
        return favoriteManager.addFavorite(userId, friendId);
    }

    public boolean removeFavorite(String userId, String friendId) {
        if (userId == null || friendId == null) return false;
        return favoriteManager.removeFavorite(userId, friendId);
    }

    private FriendRequest findRequestById(String requestId) {
        return requestManager.getRequest(requestId);
    }
}
