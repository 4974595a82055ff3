/*
 * Fronts the store: browsing goes to the catalog, carts live here per user, checkout hands a cart
 * to the order service, returns are recorded here and discounts go to the discount engine. Product
 * views, orders, returns and failed checkouts or returns are counted in the diagnostics. Each user
 * has at most one cart, replaced wholesale on every change and removed by checkout.
 */
package com.mivetix.core.merchstore;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MerchStoreManager {
    private static final Logger log = LoggerFactory.getLogger(MerchStoreManager.class);
    private final ProductCatalogService catalogService;
    private final InventoryService inventoryService;
    private final OrderService orderService;
    private final DiscountEngine discountEngine;
    private final MerchStoreDiagnostics diagnostics;
    /**
     * Keyed by user id; each value is an immutable Cart rebuilt on every add.
     */
    private final Map<String, Cart> carts = new ConcurrentHashMap<>();
    private final Map<String, ReturnRequest> returns = new ConcurrentHashMap<>();

    public MerchStoreManager(ProductCatalogService catalogService, InventoryService inventoryService,
                              OrderService orderService, DiscountEngine discountEngine,
                              MerchStoreDiagnostics diagnostics) {
        this.catalogService = catalogService;
        this.inventoryService = inventoryService;
        this.orderService = orderService;
        this.discountEngine = discountEngine;
        this.diagnostics = diagnostics;
    }

    public List<Product> getProducts(String category) {
        diagnostics.recordProductView();
        return catalogService.getByCategory(category);
    }

    public Product getProduct(String productId) {
        diagnostics.recordProductView();
        return catalogService.getProduct(productId);
    }

    public void addToCart(String userId, String productId, int quantity) {
        // Zero or negative quantities and unknown products are ignored without error.
        if (quantity <= 0) return;
        var product = catalogService.getProduct(productId);
        if (product == null) return;
        var existing = carts.get(userId);
        List<CartItem> items;
        if (existing != null) {
            // The stored item list is immutable, so a mutable copy is edited and frozen again with
            // List.copyOf before storing.
            items = new java.util.ArrayList<>(existing.items());
            var found = false;
            for (int i = 0; i < items.size(); i++) {
                var item = items.get(i);
                if (item.productId().equals(productId)) {
                    // If the summed quantity would exceed Integer.MAX_VALUE, the whole add is
                    // dropped and the cart stays unchanged.
                    if (item.quantity() > Integer.MAX_VALUE - quantity) return;
                    // The line takes the product's current name and price, so re-adding reprices
                    // the whole quantity.
                    items.set(i, new CartItem(productId, product.name(), product.price(), item.quantity() + quantity));
                    found = true;
                    break;
                }
            }
            if (!found) {
                items.add(new CartItem(productId, product.name(), product.price(), quantity));
            }
        } else {
            items = new java.util.ArrayList<>();
            items.add(new CartItem(productId, product.name(), product.price(), quantity));
        }
        // The total is recomputed from all lines; 2 at 12.5 plus 1 at 5 gives 30.
        double total = items.stream().mapToDouble(i -> i.price() * i.quantity()).sum();
        // An existing cart keeps its id; a user's first add creates a random one.
        carts.put(userId, new Cart(existing != null ? existing.cartId() : UUID.randomUUID().toString(), userId, List.copyOf(items), total));
        log.info("Added to cart: user {} product {} qty {}", userId, productId, quantity);
    }

    public Cart getCart(String userId) {
        return carts.get(userId);
    }

    public Order checkout(String userId, String paymentMethod) {
        // Removing first means an empty cart is dropped too, and of two concurrent checkouts only
        // one gets the cart.
        var cart = carts.remove(userId);
        if (cart == null || cart.items().isEmpty()) {
            diagnostics.recordError();
            return null;
        }
        // The order takes the cart's stored total as is.
        var order = orderService.createOrder(userId, cart.items(), cart.total(), paymentMethod);
        diagnostics.recordOrder();
        log.info("Checkout complete for user {} order {} total {}", userId, order.orderId(), order.total());
        return order;
    }

    public Order getOrder(String orderId) {
        return orderService.getOrder(orderId);
    }

    public ReturnRequest requestReturn(String orderId, String reason) {
        var order = orderService.getOrder(orderId);
        if (order == null) {
            diagnostics.recordError();
            return null;
        }
        var returnId = UUID.randomUUID().toString();
        // New returns start as pending with no processed time; the order itself is left unchanged.
        var req = new ReturnRequest(returnId, orderId, reason, "pending", Instant.now(), null);
        returns.put(returnId, req);
        diagnostics.recordReturn();
        log.info("Return requested for order {} reason {}", orderId, reason);
        return req;
    }

    public DiscountResult applyDiscount(String code, double amount) {
        // Each successful call uses up one coupon use.
        return discountEngine.applyCoupon(code, amount);
    }
}
