/*
 * Counts the bytes that pass through the wrapped stream. It calls the listener's onDrained the
 * first time a read reports end of stream. Single-byte and array reads feed the same count.
 */
package com.amazon.mobile.mash.connections;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read through it and tells its listener once the stream is drained.
 */
public class ByteCountingInputStream extends FilterInputStream {

    /** Told when the stream reaches its end. */
    public interface StreamListener {
        void onDrained();
    }

    private final StreamListener mListener;
    private long mCount;
    /**
     * Guards onDrained so that repeated end-of-stream reads notify only once.
     */
    private boolean mDrained;

    public ByteCountingInputStream(final InputStream in, final StreamListener listener) {
        super(in);
        mListener = listener;
    }

    public long getCount() {
        return mCount;
    }

    @Override
    public int read() throws IOException {
        final int b = super.read();
        if (b < 0) {
            drained();
        } else {
            ++mCount;
        }
        return b;
    }

    @Override
    public int read(final byte[] buffer, final int offset, final int length) throws IOException {
        final int count = super.read(buffer, offset, length);
        if (count < 0) {
            drained();
        } else {
            // A zero-byte read adds nothing and does not count as drained.
            mCount += count;
        }
        return count;
    }

    private void drained() {
        if (!mDrained) {
            mDrained = true;
            mListener.onDrained();
        }
    }
}
