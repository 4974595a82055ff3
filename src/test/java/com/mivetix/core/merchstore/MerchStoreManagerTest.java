/*
 * Checks the merch store. ProductCatalogService adds products, and MerchStoreManager browses them,
 * fills carts, checks out, takes returns and applies coupons. OrderService, InventoryService and
 * DiscountEngine are also exercised directly, and MerchStoreDiagnostics counters are compared
 * before and after each action. Stock given when a product is created shows up in
 * InventoryService, and a later product update also reaches it. Categories and user ids are unique
 * to each test so that the counts stay predictable.
 */
package com.mivetix.core.merchstore;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MerchStoreManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static <T> T get(Class<T> type) { return Hero.services().resolve(type); }

    /**
     * Adds a 40.0 hoodie with stock 5 and returns the created Product with its generated
     * productId; the category lets each test keep its products apart.
     */
    private static Product hoodie(String category) {
        return get(ProductCatalogService.class).addProduct("Hoodie", "Black hoodie", 40.0, category, 5);
    }

    @Test
    void productsAreBrowsedByCategoryAndCountedAsViews() {
        MerchStoreManager m = get(MerchStoreManager.class);
        // A random category keeps the expected count of two products free of other tests'
        // products.
        String cat = "ms-apparel-" + UUID.randomUUID();
        Product p = hoodie(cat);
        get(ProductCatalogService.class).addProduct("Cap", "Red cap", 15.0, cat, 3);
        int views = get(MerchStoreDiagnostics.class).totalProductViews();
        // Category lookup ignores case, since the upper-cased category still finds both products.
        assertEquals(2, m.getProducts(cat.toUpperCase()).size());
        assertEquals(p, m.getProduct(p.productId()));
        assertEquals(List.of(), m.getProducts("ms-none"));
        assertNull(m.getProduct("ms-none"));
        // Four lookups were made (two category lists and two single products, including the two
        // misses), and each adds one view.
        assertEquals(views + 4, get(MerchStoreDiagnostics.class).totalProductViews());
    }

    @Test
    void cartKeepsItsIdAndMergesQuantities() {
        MerchStoreManager m = get(MerchStoreManager.class);
        Product p = hoodie("ms-cart");
        m.addToCart("ms-u1", p.productId(), 2);
        // The cart id is captured after the first add and must survive the later adds.
        String cartId = m.getCart("ms-u1").cartId();
        m.addToCart("ms-u1", p.productId(), 1);
        // A zero quantity and an unknown product leave the cart unchanged.
        m.addToCart("ms-u1", p.productId(), 0);
        m.addToCart("ms-u1", "ms-none", 1);
        // The 2 and 1 merge into one line of 3, so the total is 3 × 40.0 = 120.0.
        assertEquals(new Cart(cartId, "ms-u1", List.of(new CartItem(p.productId(), "Hoodie", 40.0, 3)), 120.0), m.getCart("ms-u1"));
    }

    @Test
    void checkoutMakesAnOrderAndEmptiesTheCart() {
        MerchStoreManager m = get(MerchStoreManager.class);
        Product p = hoodie("ms-checkout");
        m.addToCart("ms-u2", p.productId(), 3);
        // Three hoodies at 40.0 give the order total of 120.0.
        Order o = m.checkout("ms-u2", "card");
        assertEquals(120.0, o.total());
        assertEquals("created", o.status());
        assertEquals("card", o.paymentMethod());
        // Checkout removes the user's cart entirely rather than leaving an empty one.
        assertNull(m.getCart("ms-u2"));
        assertEquals(o, m.getOrder(o.orderId()));
        int errors = get(MerchStoreDiagnostics.class).errorCount();
        // With no cart left, checkout returns null and counts one error.
        assertNull(m.checkout("ms-u2", "card"));
        assertEquals(errors + 1, get(MerchStoreDiagnostics.class).errorCount());
    }

    @Test
    void returnsNeedAKnownOrder() {
        MerchStoreManager m = get(MerchStoreManager.class);
        Product p = hoodie("ms-return");
        m.addToCart("ms-u3", p.productId(), 1);
        Order o = m.checkout("ms-u3", "card");
        ReturnRequest r = m.requestReturn(o.orderId(), "too small");
        assertEquals(o.orderId(), r.orderId());
        assertEquals("pending", r.status());
        int errors = get(MerchStoreDiagnostics.class).errorCount();
        // A return for an unknown order returns null and counts one error.
        assertNull(m.requestReturn("ms-none", "x"));
        assertEquals(errors + 1, get(MerchStoreDiagnostics.class).errorCount());
    }

    @Test
    void couponsApplyCappedAndRefuseWhenExpiredOrUsedUp() {
        MerchStoreManager m = get(MerchStoreManager.class);
        DiscountEngine coupons = get(DiscountEngine.class);
        // The coupon's 10 is held to the cap of 5, so 120.0 becomes 115.0; the final 1 allows a
        // single use, and the second apply is refused.
        coupons.createCoupon("ms-SAVE10", 10, 5, Instant.now().plus(1, ChronoUnit.DAYS), 1);
        assertEquals(new DiscountResult(true, "ms-SAVE10", 5.0, 115.0, "Coupon applied successfully"), m.applyDiscount("ms-SAVE10", 120.0));
        assertEquals(new DiscountResult(false, "ms-SAVE10", 0, 120.0, "Invalid or expired coupon"), m.applyDiscount("ms-SAVE10", 120.0));
        // This coupon expired a day ago, so its 100 remaining uses do not make it valid.
        coupons.createCoupon("ms-OLD", 10, 5, Instant.now().minus(1, ChronoUnit.DAYS), 100);
        assertFalse(m.applyDiscount("ms-OLD", 50.0).valid());
        assertFalse(m.applyDiscount("ms-NONE", 50.0).valid());
    }

    @Test
    void ordersCancelUnlessShipped() {
        OrderService orders = get(OrderService.class);
        Order a = orders.createOrder("ms-u4", List.of(), 10.0, "card");
        Order b = orders.createOrder("ms-u4", List.of(), 20.0, "card");
        // updateOrderStatus returns the order with its new status.
        assertEquals("shipped", orders.updateOrderStatus(a.orderId(), "shipped").status());
        // A shipped order cannot be cancelled, but one still in its created state can.
        assertFalse(orders.cancelOrder(a.orderId()));
        assertTrue(orders.cancelOrder(b.orderId()));
        // The user's orders come back in creation order with their current statuses.
        assertEquals(List.of("shipped", "cancelled"), orders.getUserOrders("ms-u4").stream().map(Order::status).toList());
        assertFalse(orders.cancelOrder("ms-none"));
    }

    @Test
    void productStockReachesInventory() {
        InventoryService stock = get(InventoryService.class);
        Product p = hoodie("ms-stock");
        // The 5 units given at product creation appear as the inventory level.
        assertEquals(5, stock.getStockLevel(p.productId()));
        assertTrue(stock.reserveStock(p.productId(), 2));
        // After reserving 2, only 3 remain, so reserving 4 fails; releasing 2 restores 5, so
        // reserving all 5 succeeds and leaves 0.
        assertFalse(stock.reserveStock(p.productId(), 4));
        stock.releaseStock(p.productId(), 2);
        assertTrue(stock.reserveStock(p.productId(), 5));
        stock.setLowStockThreshold(p.productId(), 5);
        // A level of 0 against a threshold of 5 lists the product as low.
        assertTrue(stock.getLowStockProducts().contains(p.productId()));
        get(ProductCatalogService.class).updateProduct(p.productId(), "Hoodie", "Black hoodie", 40.0, "ms-stock", 50, true);
        // The product update's stock of 50 reaches inventory and lifts it above the threshold of
        // 5.
        assertEquals(50, stock.getStockLevel(p.productId()));
        assertFalse(stock.getLowStockProducts().contains(p.productId()));
    }

    @Test
    void diagnosticsReportCountsOrders() {
        MerchStoreManager m = get(MerchStoreManager.class);
        Product p = hoodie("ms-diag");
        int orders = get(MerchStoreDiagnostics.class).totalOrders();
        m.addToCart("ms-u5", p.productId(), 1);
        assertNotNull(m.checkout("ms-u5", "card"));
        // The baseline comes from totalOrders and the result from the report, so both must count
        // orders the same way.
        assertEquals(orders + 1, get(MerchStoreDiagnostics.class).generateReport().totalOrders());
    }
}
