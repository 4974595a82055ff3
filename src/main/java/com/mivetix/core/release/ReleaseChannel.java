package com.mivetix.core.release;

/** Release channel. */
public enum ReleaseChannel { STABLE, BETA, ALPHA, NIGHTLY, CUSTOM }
