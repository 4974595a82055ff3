package com.mivetix.api.module;

import com.mivetix.api.config.Config;
import com.mivetix.api.event.EventBus;
import com.mivetix.api.service.ServiceContainer;

/** A feature module, found through ServiceLoader; the hooks are called in the order declared. */
public interface HeroModule {
    String id();

    String name();

    String version();

    ModuleCategory category();

    default void onConstruct() throws Exception {}

    default void onConfig(Config config) throws Exception {}

    default void onServices(ServiceContainer services) throws Exception {}

    default void onEvents(EventBus bus) throws Exception {}

    default void onEnable() throws Exception {}

    default void onDisable() throws Exception {}
}
