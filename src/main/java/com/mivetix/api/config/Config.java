package com.mivetix.api.config;

/** A configuration handed to a module. */
public interface Config {}
