/*
 * A thin wrapper so that sushi code closes its streams through its own util package. Every call
 * goes straight to the core SafeStreamCloser.
 */
package com.amazon.mls.sushi.internal.util;

import java.io.Closeable;

/**
 * Closes the streams of the sushi files; a null stream is skipped and a failure to close is only
 * logged, as by {@link com.amazon.mls.core.util.SafeStreamCloser}.
 */
public final class SafeStreamCloser {

    /**
     * No instances; the class is used only through its static method.
     */
    private SafeStreamCloser() {
    }

    /**
     * @param closeable the stream to close, may be null
     */
    public static void close(final Closeable closeable) {
        com.amazon.mls.core.util.SafeStreamCloser.close(closeable);
    }
}
