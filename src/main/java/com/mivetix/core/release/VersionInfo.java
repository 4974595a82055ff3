/*
 * Three-part version compared major first, then minor, then patch.
 */
package com.mivetix.core.release;

/** A release version {@code major.minor.patch}, ordered numerically. */
public record VersionInfo(int major, int minor, int patch) implements Comparable<VersionInfo> {

    public static final VersionInfo ZERO = new VersionInfo(0, 0, 0);

    @Override
    public int compareTo(VersionInfo other) {
        // The comparison is numeric, so 1.10.0 sorts after 1.9.5, unlike a string comparison.
        int c = Integer.compare(major, other.major);
        if (c == 0) c = Integer.compare(minor, other.minor);
        if (c == 0) c = Integer.compare(patch, other.patch);
        return c;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }
}
