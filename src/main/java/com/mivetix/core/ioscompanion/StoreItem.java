/*
 * Immutable marketplace item; search matches its name ignoring letter case.
 */
package com.mivetix.core.ioscompanion;

public record StoreItem(String id, String name, String type, double price, String thumbnailUrl) {
}
