/*
 * Immutable cart snapshot holding a user's items and their summed total.
 */
package com.mivetix.core.merchstore;

import java.util.List;

public record Cart(String cartId, String userId, List<CartItem> items, double total) {}
