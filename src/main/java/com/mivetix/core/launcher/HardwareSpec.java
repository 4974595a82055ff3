/*
 * Value holding a CPU core count plus RAM and disk sizes in megabytes.
 */
package com.mivetix.core.launcher;

public record HardwareSpec(int cpuCores, long ramMB, long diskMB) {}
