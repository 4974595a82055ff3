/*
 * Catalog entry with price, category, listed stock and active flag.
 */
package com.mivetix.core.merchstore;

public record Product(String productId, String name, String description, double price, String category, int stock, boolean active) {}
