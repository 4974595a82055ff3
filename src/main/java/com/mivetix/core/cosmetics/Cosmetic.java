/*
 * Immutable description of one cosmetic item and its unlocked and equipped flags.
 */
package com.mivetix.core.cosmetics;

public record Cosmetic(
    String id,
    String name,
    String type,
    String rarity,
    String modelPath,
    boolean unlocked,
    boolean equipped
) {
}
