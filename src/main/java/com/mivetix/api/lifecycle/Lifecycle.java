/*
 * Lets an object hook each lifecycle phase; every hook does nothing by default and may throw any
 * checked Exception to its caller.
 */
package com.mivetix.api.lifecycle;

/** A participant in the lifecycle phases. */
public interface Lifecycle {
    default void onPreInit() throws Exception {}

    default void onInit() throws Exception {}

    default void onPostInit() throws Exception {}

    default void onEnable() throws Exception {}

    default void onDisable() throws Exception {}

    default void onShutdown() throws Exception {}
}
