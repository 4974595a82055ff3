/*
 * One detected conflict: the user, the data type and the two differing device values.
 */
package com.mivetix.core.crossdevice;

public record CrossDeviceConflict(
        String id,
        String userId,
        String dataType,
        String deviceAValue,
        String deviceBValue
) {}
