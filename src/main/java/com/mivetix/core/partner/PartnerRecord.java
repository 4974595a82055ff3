package com.mivetix.core.partner;

/**
 * Represents a partner in the program.
 *
 * @param id the partner identifier.
 * @param name the partner's name.
 * @param email the partner's email.
 * @param company the company name.
 * @param tier the partner tier.
 * @param approved whether the partner has been approved.
 * @param approvedAt the approval timestamp, or 0 if not approved.
 */
public record PartnerRecord(String id, String name, String email, String company,
                              String tier, boolean approved, long approvedAt) {
}
