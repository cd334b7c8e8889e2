package com.amazon.mobile.mash.util;

/**
 * Whether MASH runs in debug mode, as the MASH application reports it.
 */
public final class MASHDebug {
    private static volatile boolean sEnabled;

    private MASHDebug() {
    }

    public static boolean isEnabled() {
        return sEnabled;
    }

    public static void setEnabled(final boolean enabled) {
        sEnabled = enabled;
    }
}
