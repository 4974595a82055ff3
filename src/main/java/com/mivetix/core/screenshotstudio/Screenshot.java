package com.mivetix.core.screenshotstudio;

public record Screenshot(String screenshotId, int width, int height, String format, long sizeBytes,
                         long capturedAt, byte[] data) {}
