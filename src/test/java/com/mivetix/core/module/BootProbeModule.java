package com.mivetix.core.module;

import com.mivetix.api.config.Config;
import com.mivetix.api.event.EventBus;
import com.mivetix.api.module.HeroModule;
import com.mivetix.api.module.ModuleCategory;
import com.mivetix.api.service.ServiceContainer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A module on the test class path, found by the start through ServiceLoader; it records what it was given. */
public class BootProbeModule implements HeroModule {
    static final List<String> HOOKS = new CopyOnWriteArrayList<>();
    static volatile Config config;
    static volatile ServiceContainer services;
    static volatile EventBus bus;

    @Override public String id() { return "boot-probe"; }
    @Override public String name() { return "Boot probe"; }
    @Override public String version() { return "1.0.0"; }
    @Override public ModuleCategory category() { return ModuleCategory.OTHER; }
    @Override public void onConstruct() { HOOKS.add("construct"); }
    @Override public void onConfig(Config c) { config = c; HOOKS.add("config"); }
    @Override public void onServices(ServiceContainer s) { services = s; HOOKS.add("services"); }
    @Override public void onEvents(EventBus b) { bus = b; HOOKS.add("events"); }
    @Override public void onEnable() { HOOKS.add("enable"); }

    /** The same kind of module with an id that the validator refuses. */
    public static class BadId extends BootProbeModule {
        @Override public String id() { return "Bad_ID"; }
        @Override public void onConstruct() { HOOKS.add("bad-construct"); }
    }
}
