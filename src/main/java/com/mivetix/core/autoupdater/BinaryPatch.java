/*
 * Holds a computed delta with its format label and byte sizes.
 */
package com.mivetix.core.autoupdater;

public record BinaryPatch(byte[] patchData, String format, long originalSize, long patchSize) {}
