/*
 * Point-in-time counter snapshot with its creation time as text.
 */
package com.mivetix.core.merchstore;

public record MerchStoreReport(int totalOrders, int totalProductViews, int totalReturns, int errorCount, String generatedAt) {}
