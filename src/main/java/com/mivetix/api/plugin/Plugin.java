package com.mivetix.api.plugin;

/** A plugin loaded by the plugin manager. */
public interface Plugin {
    String id();

    String name();

    String version();

    default void onEnable() throws Exception {}

    default void onDisable() throws Exception {}
}
