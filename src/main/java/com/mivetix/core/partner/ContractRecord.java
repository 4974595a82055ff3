package com.mivetix.core.partner;

/**
 * Represents a partner contract.
 *
 * @param id the contract identifier.
 * @param partnerId the partner identifier.
 * @param terms the contract terms.
 * @param status the contract status (draft, signed, terminated).
 * @param createdAt the creation timestamp.
 * @param signedAt the signature timestamp, or 0.
 */
public record ContractRecord(String id, String partnerId, String terms, String status,
                              long createdAt, long signedAt) {
}
