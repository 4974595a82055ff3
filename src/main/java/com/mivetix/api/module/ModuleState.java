package com.mivetix.api.module;

/** Where a module or plugin is in its life. */
public enum ModuleState { LOADED, ENABLED, DISABLED, ERRORED }
