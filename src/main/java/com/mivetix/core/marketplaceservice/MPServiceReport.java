/*
 * Immutable snapshot of the four marketplace counters held by the diagnostics class.
 */
package com.mivetix.core.marketplaceservice;

public record MPServiceReport(long totalPublishes, long totalPurchases, long totalReviews, long totalErrors) {
}
