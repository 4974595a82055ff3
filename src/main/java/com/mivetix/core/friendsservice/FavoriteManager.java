/*
 * Records, per user, an ordered list of favorited ids with no duplicates, keyed by the user's id.
 * Nothing here checks that the favorite is a friend, so callers must decide that; adding, removing
 * and querying work purely on the stored lists.
 */
package com.mivetix.core.friendsservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FavoriteManager {

    private static final Logger log = LoggerFactory.getLogger(FavoriteManager.class);

    /**
     * Each list is created on the first add and is kept, possibly empty, after removals.
     */
    private final ConcurrentMap<String, List<String>> favorites = new ConcurrentHashMap<>();

    public boolean addFavorite(String userId, String friendId) {
        if (userId == null || friendId == null) return false;

        List<String> userFavorites = favorites.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>());
        // A duplicate add returns false, so each id appears at most once per user.
        if (userFavorites.contains(friendId)) return false;

        if (userFavorites.add(friendId)) {
            log.info("Favorite added: {} -> {}", userId, friendId);
            return true;
        }
        return false;
    }

    public boolean removeFavorite(String userId, String friendId) {
        if (userId == null || friendId == null) return false;

        List<String> userFavorites = favorites.get(userId);
        if (userFavorites != null && userFavorites.remove(friendId)) {
            log.info("Favorite removed: {} -> {}", userId, friendId);
            return true;
        }
        return false;
    }

    public boolean isFavorite(String userId, String friendId) {
        if (userId == null || friendId == null) return false;

        List<String> userFavorites = favorites.get(userId);
        return userFavorites != null && userFavorites.contains(friendId);
    }

    public List<String> getFavorites(String userId) {
        if (userId == null) return List.of();
        // Returns the live list, or an empty immutable one for an unknown user.
        return favorites.getOrDefault(userId, List.of());
    }

    public int favoriteCount(String userId) {
        if (userId == null) return 0;
        // Zero for a null or unknown user; otherwise the current list length.
        return favorites.getOrDefault(userId, List.of()).size();
    }
}
