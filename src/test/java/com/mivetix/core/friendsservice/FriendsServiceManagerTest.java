/*
 * Tests FriendsServiceManager together with the RequestManager, FriendDiagnostics and
 * PrivacyManager resolved beside it after HeroBootstrap.start(). Requests move from sendRequest to
 * acceptance, rejection or cancellation. RequestManager is read to see the pending, sent and
 * stored requests. befriend runs the send-then-accept pair and fails the test if acceptance does
 * not succeed. Blocking, favourites, mutual friends, recommendations and privacy rules are then
 * checked against friendships built this way, each test using its own fs- prefixed user ids so its
 * lists are unaffected by the others.
 */
package com.mivetix.core.friendsservice;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class FriendsServiceManagerTest {

    private static FriendsServiceManager friends;
    private static RequestManager requests;

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
        friends = Hero.services().resolve(FriendsServiceManager.class);
        requests = Hero.services().resolve(RequestManager.class);
    }

    private static void befriend(String a, String b) {
        assertTrue(friends.acceptRequest(friends.sendRequest(a, b).requestId()));
    }

    @Test
    void requestAcceptAndChecks() {
        // The baseline report lets the request and acceptance totals be compared as differences.
        FriendsServiceReport before = Hero.services().resolve(FriendDiagnostics.class).generateReport();
        FriendRequestResult sent = friends.sendRequest("fs-alice", "fs-bob");
        assertTrue(sent.success());
        assertEquals("Request sent", sent.message());
        assertEquals(List.of("fs-alice"), requests.getPendingRequests("fs-bob").stream().map(FriendRequest::fromUserId).toList());
        assertEquals(1, requests.getSentRequests("fs-alice").size());
        // A duplicate pending request is refused with this message and does not count as a new
        // request, so the request total grows by only one.
        assertEquals("Pending request already exists", friends.sendRequest("fs-alice", "fs-bob").message());

        assertTrue(friends.acceptRequest(sent.requestId()));
        // A second accept fails because the request is no longer pending.
        assertFalse(friends.acceptRequest(sent.requestId()));
        assertEquals(List.of("fs-bob"), friends.getFriends("fs-alice"));
        // Acceptance removes the request from bob's pending list.
        assertEquals(List.of(), requests.getPendingRequests("fs-bob"));
        FriendRequestResult again = friends.sendRequest("fs-bob", "fs-alice");
        // A request in the reverse direction between friends is refused with a null request id.
        assertEquals(new FriendRequestResult(false, null, "Already friends"), again);
        assertEquals(new FriendRequestResult(false, null, "Cannot send request to yourself"), friends.sendRequest("fs-alice", "fs-alice"));
        // A null id returns false, not an exception.
        assertFalse(friends.acceptRequest(null));

        FriendsServiceReport after = Hero.services().resolve(FriendDiagnostics.class).generateReport();
        assertEquals(1, after.totalRequests() - before.totalRequests());
        assertEquals(1, after.totalAcceptances() - before.totalAcceptances());
    }

    @Test
    void rejectAndCancelEndPendingRequests() {
        FriendRequestResult r1 = friends.sendRequest("fs-rj1", "fs-rj2");
        assertTrue(friends.rejectRequest(r1.requestId()));
        // A rejected request cannot be accepted afterwards.
        assertFalse(friends.acceptRequest(r1.requestId()));
        // A new request between the same users is allowed after a rejection.
        FriendRequestResult r2 = friends.sendRequest("fs-rj1", "fs-rj2");
        assertTrue(r2.success());
        assertTrue(friends.cancelRequest(r2.requestId()));
        // Cancelling removes the request entirely. Rejection keeps it with status "rejected", as
        // the blocking test shows.
        assertNull(requests.getRequest(r2.requestId()));
        assertEquals(List.of(), friends.getFriends("fs-rj1"));
    }

    @Test
    void mutualFriendsAndRemovalDropsFavourites() {
        befriend("fs-m-alice", "fs-m-bob");
        befriend("fs-m-carol", "fs-m-bob");
        // bob is the only friend shared by alice and carol.
        assertEquals(List.of("fs-m-bob"), friends.getMutualFriends("fs-m-alice", "fs-m-carol"));
        // A null user yields an empty list.
        assertEquals(List.of(), friends.getMutualFriends(null, "fs-m-carol"));

        // Only a friend can be made a favourite: carol is not alice's friend.
        assertFalse(friends.addFavorite("fs-m-alice", "fs-m-carol"));
        assertTrue(friends.addFavorite("fs-m-alice", "fs-m-bob"));
        assertTrue(friends.removeFriend("fs-m-alice", "fs-m-bob"));
        assertEquals(List.of(), friends.getFriends("fs-m-alice"));
        // Removing the friendship also dropped the favourite, so removing the favourite now
        // returns false.
        assertFalse(friends.removeFavorite("fs-m-alice", "fs-m-bob"));
        assertFalse(friends.removeFriend("fs-m-alice", "fs-m-bob"));
    }

    @Test
    void blockingUnfriendsClearsRequestsAndRefusesNewOnes() {
        befriend("fs-b-alice", "fs-b-bob");
        FriendRequestResult pending = friends.sendRequest("fs-b-carol", "fs-b-bob");
        FriendRequestResult outgoing = friends.sendRequest("fs-b-bob", "fs-b-dan");
        // Blocking ends the friendship with alice, rejects carol's pending request to bob and
        // removes bob's outgoing request to dan. The checks below confirm all three.
        assertTrue(friends.blockUser("fs-b-bob", "fs-b-alice"));
        assertTrue(friends.blockUser("fs-b-bob", "fs-b-carol"));
        assertTrue(friends.blockUser("fs-b-bob", "fs-b-dan"));
        assertEquals(List.of(), friends.getFriends("fs-b-alice"));
        assertEquals("rejected", requests.getRequest(pending.requestId()).status());
        assertNull(requests.getRequest(outgoing.requestId()));
        // The blocked user cannot send a request to the one who blocked them.
        assertEquals(new FriendRequestResult(false, null, "You are blocked by this user"), friends.sendRequest("fs-b-alice", "fs-b-bob"));
        // A user cannot block themselves.
        assertFalse(friends.blockUser("fs-b-bob", "fs-b-bob"));

        assertTrue(friends.unblockUser("fs-b-bob", "fs-b-alice"));
        // After unblocking, a request is accepted again, so the block leaves nothing behind that
        // would refuse it.
        assertTrue(friends.sendRequest("fs-b-alice", "fs-b-bob").success());
    }

    @Test
    void recommendationsAreFriendsOfFriendsNotBlocked() {
        // The graph: alice is friends with bob and dave, bob with carol and erin, and dave with
        // carol.
        befriend("fs-r-alice", "fs-r-bob");
        befriend("fs-r-bob", "fs-r-carol");
        befriend("fs-r-bob", "fs-r-erin");
        befriend("fs-r-alice", "fs-r-dave");
        befriend("fs-r-dave", "fs-r-carol");
        List<String> recs = friends.getRecommendations("fs-r-alice", 5);
        // Friends of friends, excluding alice and her own friends, are carol and erin. carol is
        // reachable through both bob and dave yet appears once, giving two results.
        assertEquals(2, recs.size());
        assertTrue(recs.containsAll(List.of("fs-r-carol", "fs-r-erin")));
        // The limit caps the list: 1 gives a single result and 0 gives none.
        assertEquals(1, friends.getRecommendations("fs-r-alice", 1).size());
        assertEquals(List.of(), friends.getRecommendations("fs-r-alice", 0));
        friends.blockUser("fs-r-alice", "fs-r-erin");
        // Blocking erin removes her from the recommendations.
        assertEquals(List.of("fs-r-carol"), friends.getRecommendations("fs-r-alice", 5));
    }

    @Test
    void privacyRuleRefusesRequests() {
        PrivacyManager privacy = Hero.services().resolve(PrivacyManager.class);
        privacy.setPrivacyRule("fs-p-bob", "friendRequests", "none");
        // getAllRules returns only the rules that were set.
        assertEquals(Map.of("friendRequests", "none"), privacy.getAllRules("fs-p-bob"));
        // The "none" rule refuses requests to bob, and switching to "everyone" allows them again.
        assertEquals(new FriendRequestResult(false, null, "User does not accept friend requests"), friends.sendRequest("fs-p-alice", "fs-p-bob"));
        privacy.setPrivacyRule("fs-p-bob", "friendRequests", "everyone");
        assertTrue(friends.sendRequest("fs-p-alice", "fs-p-bob").success());
    }
}
