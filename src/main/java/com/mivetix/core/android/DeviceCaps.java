package com.mivetix.core.android;

/**
 * Immutable record of device features, API level and ABI string.
 */
public record DeviceCaps(boolean hasCamera, boolean hasNfc, boolean hasBluetooth, int apiLevel, String abi) {}
