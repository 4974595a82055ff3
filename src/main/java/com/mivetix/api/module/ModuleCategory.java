package com.mivetix.api.module;

/** What kind of feature a module provides. */
public enum ModuleCategory { CORE, HUD, RENDER, PERFORMANCE, SOCIAL, UTILITY, OTHER }
