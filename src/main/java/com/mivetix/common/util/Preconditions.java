package com.mivetix.common.util;

/** Argument and state checks that throw with the caller's message. */
public final class Preconditions {
    private Preconditions() {}

    /** Returns {@code ref}, or throws NullPointerException(msg) when it is null. */
    public static <T> T checkNotNull(T ref, String msg) {
        if (ref == null) throw new NullPointerException(msg);
        return ref;
    }

    /** Throws IllegalArgumentException(msg) unless {@code ok}. */
    public static void checkArgument(boolean ok, String msg) {
        if (!ok) throw new IllegalArgumentException(msg);
    }

    /** Throws IllegalStateException(msg) unless {@code ok}. */
    public static void checkState(boolean ok, String msg) {
        if (!ok) throw new IllegalStateException(msg);
    }
}
