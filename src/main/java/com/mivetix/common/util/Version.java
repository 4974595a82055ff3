/*
 * Parses and orders semantic versions: parse trims the text, requires a full match of FORMAT and
 * builds the record, compareTo ranks by major, minor, patch and then pre-release, and toString
 * writes the same form back.
 */
package com.mivetix.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Semantic version {@code major.minor.patch[-preRelease]}; an empty preRelease ranks above any pre-release. */
public record Version(int major, int minor, int patch, String preRelease) implements Comparable<Version> {
    public static final Version ZERO = new Version(0, 0, 0, "");
    private static final Pattern FORMAT = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)(?:-([0-9A-Za-z.-]+))?");

    /** Parses {@code 1.2.3} or {@code 1.2.3-beta}; throws IllegalArgumentException on anything else. */
    public static Version parse(String text) {
        Matcher m = FORMAT.matcher(text == null ? "" : text.trim());
        if (!m.matches()) throw new IllegalArgumentException("Invalid version: " + text);
        return new Version(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
            Integer.parseInt(m.group(3)), m.group(4) == null ? "" : m.group(4));
    }

    @Override
    public int compareTo(Version other) {
        int c = Integer.compare(major, other.major);
        if (c == 0) c = Integer.compare(minor, other.minor);
        if (c == 0) c = Integer.compare(patch, other.patch);
        if (c != 0) return c;
        // When exactly one side has no pre-release, that side is greater: 1.2.3 against 1.2.3-beta
        // gives Boolean.compare(true, false), which is 1; two empty tags give 0.
        if (preRelease.isEmpty() || other.preRelease.isEmpty()) {
            return Boolean.compare(preRelease.isEmpty(), other.preRelease.isEmpty());
        }
        // Both tags are present here and compare as plain strings, character by character, so
        // "alpha" sorts before "beta".
        return preRelease.compareTo(other.preRelease);
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch + (preRelease.isEmpty() ? "" : "-" + preRelease);
    }
}
