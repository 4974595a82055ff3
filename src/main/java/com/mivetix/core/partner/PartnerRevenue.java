package com.mivetix.core.partner;

/**
 * Represents revenue data for a partner.
 *
 * @param partnerId the partner identifier.
 * @param totalEarned the total amount earned.
 * @param pendingPayout the pending payout amount.
 * @param lifetimeRevenue the lifetime revenue.
 * @param currency the currency code.
 */
public record PartnerRevenue(String partnerId, double totalEarned, double pendingPayout,
                               double lifetimeRevenue, String currency) {
}
