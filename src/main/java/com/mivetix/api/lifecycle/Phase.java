package com.mivetix.api.lifecycle;

/** The phase the lifecycle manager is in. */
public enum Phase { CONSTRUCTED, PRE_INIT, INIT, POST_INIT, ENABLED, DISABLED, SHUTDOWN }
