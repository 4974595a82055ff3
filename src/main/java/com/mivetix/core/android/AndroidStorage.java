package com.mivetix.core.android;

public record AndroidStorage(long internalTotal, long internalFree, long cacheSize) {}
