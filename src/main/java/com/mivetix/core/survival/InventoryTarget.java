package com.mivetix.core.survival;

/** An item a survival project must gather: how many are required and how many are held now. */
public record InventoryTarget(String itemId, String itemName, int required, int current) {

    /** True once the current count reaches the required count. */
    public boolean isComplete() {
        return current >= required;
    }

    /** A copy with a new current count. */
    public InventoryTarget withCurrent(int current) {
        return new InventoryTarget(itemId, itemName, required, current);
    }
}
