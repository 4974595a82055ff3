package com.mivetix.api.config;

/** Hands out one configuration per namespace and id. */
public interface ConfigManager {
    Config create(String namespace, String id);
}
