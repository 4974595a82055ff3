package com.mivetix.core.android;

public record BatteryInfo(int level, boolean charging, boolean powerSave) {}
