package com.mivetix.api.module;

/** A registered module with its state. */
public interface ModuleContainer {
    String id();

    HeroModule module();

    ModuleState state();

    boolean isEnabled();

    void enable();

    void disable();
}
