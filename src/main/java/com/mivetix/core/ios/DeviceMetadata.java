/*
 * Device description: model, OS version, build, RAM and free disk in megabytes.
 */
package com.mivetix.core.ios;

public record DeviceMetadata(String model, String osVersion, String build, long totalRamMB, long freeDiskMB) {}
