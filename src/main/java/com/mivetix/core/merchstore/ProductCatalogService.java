/*
 * Holds products in memory by generated id and serves lookups, text search and category listing.
 * Adding or updating a product also pushes its stock figure to the inventory service, so the two
 * agree after those calls; deleting removes only the catalog entry. Searches and category listings
 * scan every product.
 */
package com.mivetix.core.merchstore;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class ProductCatalogService {
    private static final Logger log = LoggerFactory.getLogger(ProductCatalogService.class);
    private final Map<String, Product> products = new ConcurrentHashMap<>();
    private final InventoryService inventoryService;

    public ProductCatalogService(InventoryService inventoryService) {
        this.inventoryService = inventoryService;
    }

    public Product addProduct(String name, String description, double price, String category, int stock) {
        var productId = UUID.randomUUID().toString();
        var product = new Product(productId, name, description, price, category, stock, true);
        products.put(productId, product);
        inventoryService.setStock(productId, stock);
        log.info("Product added: {} ({})", name, productId);
        return product;
    }

    public Product getProduct(String productId) {
        return products.get(productId);
    }

    public Product updateProduct(String productId, String name, String description,
                                  double price, String category, int stock, boolean active) {
        // Works as an upsert: any id, known or not, is written with every field replaced.
        var product = new Product(productId, name, description, price, category, stock, active);
        products.put(productId, product);
        inventoryService.setStock(productId, stock);
        log.info("Product updated: {}", productId);
        return product;
    }

    public boolean deleteProduct(String productId) {
        var removed = products.remove(productId);
        if (removed != null) {
            log.info("Product deleted: {}", productId);
            return true;
        }
        return false;
    }

    public List<Product> search(String query) {
        // Case-insensitive substring match on name or description, lower-cased with the default
        // locale.
        var lower = query.toLowerCase();
        return products.values().stream()
            .filter(p -> p.name().toLowerCase().contains(lower) ||
                         p.description().toLowerCase().contains(lower))
            .collect(Collectors.toList());
    }

    public List<Product> getByCategory(String category) {
        // Inactive products are included; only the category text is compared, ignoring case.
        return products.values().stream()
            .filter(p -> p.category().equalsIgnoreCase(category))
            .collect(Collectors.toList());
    }

    public int count() {
        return products.size();
    }
}
