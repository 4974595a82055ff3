/*
 * Serves an in-memory catalogue built in the constructor: five categories with three items each,
 * fifteen in total, each with a detail record under the same id. Browsing, search and the featured
 * list all filter the item list and keep its insertion order, and getItemDetails reads the detail
 * map.
 */
package com.mivetix.core.crossplatformui;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class MarketplaceBrowserUI {
    private static final Logger log = LoggerFactory.getLogger(MarketplaceBrowserUI.class);

    public record UIItem(String id, String name, String category, String thumbnail, double price) {}
    public record UIItemDetail(String id, String name, String description, String creator, double price, String version, double rating) {}

    private final CopyOnWriteArrayList<UIItem> items = new CopyOnWriteArrayList<>();
    private final Map<String, UIItemDetail> itemDetails = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<String> categories = new CopyOnWriteArrayList<>();
    private String viewMode = "grid";

    public MarketplaceBrowserUI() {
        categories.addAll(List.of("skins", "maps", "mods", "texture_packs", "addons"));
        for (var cat : categories) {
            for (int i = 0; i < 3; i++) {
                String id = cat + "_" + i;
                // For category "maps" and i 0 this builds id maps_0, name "Maps 1", thumbnail
                // maps_thumb_0.png and price 0.99; i 2 gives "Maps 3" at 2.99.
                items.add(new UIItem(id, cat.substring(0,1).toUpperCase()+cat.substring(1)+" "+(i+1), cat, cat+"_thumb_"+i+".png", 0.99+i));
                // Details repeat name and price and add version 1.0.i, creator Creator_i and
                // rating 4.0 + i*0.5, that is 4.0, 4.5 or 5.0.
                itemDetails.put(id, new UIItemDetail(id, cat.substring(0,1).toUpperCase()+cat.substring(1)+" "+(i+1), "A great "+cat+" item", "Creator_"+i, 0.99+i, "1.0."+i, 4.0+i*0.5));
            }
        }
    }

    public List<UIItem> browseCategory(String category) {
        // Null returns an empty list; other values need an exact, case-sensitive category match.
        if (category == null) return List.of();
        return items.stream()
            .filter(item -> item.category().equals(category))
            .collect(Collectors.toUnmodifiableList());
    }

    public List<UIItem> search(String query) {
        // Matching is case-insensitive on name or category, so "map" returns all three maps items.
        if (query == null || query.isBlank()) return List.of();
        String lower = query.toLowerCase();
        return items.stream()
            .filter(item -> item.name().toLowerCase().contains(lower) || item.category().toLowerCase().contains(lower))
            .collect(Collectors.toUnmodifiableList());
    }

    public UIItemDetail getItemDetails(String itemId) {
        // Null and unknown ids both give null.
        if (itemId == null) return null;
        return itemDetails.get(itemId);
    }

    public List<String> getCategories() {
        return List.copyOf(categories);
    }

    public List<UIItem> getFeatured() {
        // Only prices above 1.5 pass, so indices 1 and 2 of each category; the limit keeps the
        // first four in insertion order: skins_1, skins_2, maps_1, maps_2.
        return items.stream()
            .filter(item -> item.price() > 1.5)
            .limit(4)
            .collect(Collectors.toUnmodifiableList());
    }

    public void setViewMode(String mode) {
        // Any non-null string is accepted as the mode.
        if (mode == null) { log.warn("Attempted to set view mode to null"); return; }
        this.viewMode = mode;
        log.info("Set view mode to: {}", mode);
    }
}
