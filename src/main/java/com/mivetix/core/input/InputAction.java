package com.mivetix.core.input;

/** An input action that key bindings trigger, grouped by category. */
public record InputAction(String id, String displayName, String category) {}
