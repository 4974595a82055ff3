/*
 * Item count goal that is complete once the current count reaches the required one; withCurrent
 * returns a changed copy.
 */
package com.mivetix.core.survival;

public record InventoryTarget(String itemId, String itemName, int required, int current) {

    public boolean isComplete() {
        return current >= required;
    }

    public InventoryTarget withCurrent(int current) {
        return new InventoryTarget(itemId, itemName, required, current);
    }
}
