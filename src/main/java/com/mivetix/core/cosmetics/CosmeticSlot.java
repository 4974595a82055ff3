/*
 * Links one slot to a cosmetic, a user and its equipped state.
 */
package com.mivetix.core.cosmetics;

public record CosmeticSlot(
    String slotId,
    String cosmeticId,
    String userId,
    boolean equipped
) {
}
