/*
 * Stateless static helper for finally blocks, where an exception thrown by close would replace the
 * one the try block was already propagating.
 */
package com.amazon.mls.core.util;

import com.amazon.mls.core.logcat.LogcatProxy;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams and connections in finally blocks without letting a failure to close hide the
 * outcome of the work done with them.
 */
public final class SafeStreamCloser {

    private SafeStreamCloser() {
    }

    /**
     * Closes the given object. A null object is skipped and a failure to close is only logged.
     *
     * @param closeable the stream or connection to close, may be null
     */
    public static void close(final Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // Only IOException is caught; a runtime exception from close still propagates.
            LogcatProxy.log("Failed to close " + closeable.getClass().getSimpleName(), e);
        }
    }
}
