/*
 * Device description: model, OS version, GPU name and RAM in megabytes.
 */
package com.mivetix.core.steamdeck;

public record DeviceInfo(String model, String osVersion, String gpuName, long ramMB) {}
