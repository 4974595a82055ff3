package com.mivetix.core.release;

/** A release version {@code major.minor.patch}, ordered numerically. */
public record VersionInfo(int major, int minor, int patch) implements Comparable<VersionInfo> {

    /** The version 0.0.0. */
    public static final VersionInfo ZERO = new VersionInfo(0, 0, 0);

    /** Compares major, then minor, then patch numerically. */
    @Override
    public int compareTo(VersionInfo other) {
        int c = Integer.compare(major, other.major);
        if (c == 0) c = Integer.compare(minor, other.minor);
        if (c == 0) c = Integer.compare(patch, other.patch);
        return c;
    }

    /** Returns the version as {@code x.y.z}. */
    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }
}
