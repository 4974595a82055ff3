package com.mivetix.core.androidlauncher;

/**
 * Device capabilities snapshot.
 *
 * @param hasNetwork       network availability
 * @param freeStorageMB    free storage in megabytes
 * @param androidApiLevel  Android API level
 * @param cpuArch          CPU architecture string
 */
public record DeviceCapabilities(boolean hasNetwork, long freeStorageMB, int androidApiLevel, String cpuArch) {
}
