/*
 * Describes one export destination, with its format and a quality kept between 0 and 100.
 */
package com.mivetix.core.creatortoolkit;

public record ExportTarget(
    String name,
    String format,
    String destinationUri,
    boolean autoExport,
    int quality
) {
    /**
     * Clamps quality: 150 becomes 100 and -5 becomes 0, while values already in range stay as they
     * are.
     */
    public ExportTarget {
        if (quality < 0) quality = 0;
        if (quality > 100) quality = 100;
    }

    public static final ExportTarget YOUTUBE = new ExportTarget("YouTube", "mp4", "https://youtube.com/upload", false, 90);
    public static final ExportTarget LOCAL = new ExportTarget("Local Export", "mp4", "file://exports/", true, 100);
}
