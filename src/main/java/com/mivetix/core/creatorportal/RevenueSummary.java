/*
 * Revenue figures for one creator, as double amounts in the named currency.
 */
package com.mivetix.core.creatorportal;

public record RevenueSummary(
    String creatorId, double totalRevenue, double pendingPayout,
    double lifetimeEarnings, String currency
) {}
