/*
 * One cart line: a product's name and unit price with a quantity.
 */
package com.mivetix.core.merchstore;

public record CartItem(String productId, String name, double price, int quantity) {}
