/*
 * Wraps a source stream. Once startBuffering is called, a daemon thread copies the source into a
 * growing in-memory buffer, which read drains under the object's monitor. fill is the producer and
 * read the consumer: append and the end-of-source path call notifyAll, and read waits while the
 * buffer is empty and the source is not done. The first read records when consumption began and
 * how many bytes were already buffered.
 */
package com.amazon.mobile.mash.connections;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;

/**
 * Once {@link #startBuffering()} is called, reads its source ahead on a thread of its own, so the
 * response is already arriving while the web view is still getting ready to read it. Before
 * that, reads go straight to the source.
 */
public class BufferingInputStream extends InputStream {
    private static final int CHUNK = 8192;

    private final InputStream mSource;
    /**
     * Unread bytes occupy mBuffer[mStart, mEnd); both indexes only grow until append compacts them
     * back to zero.
     */
    private byte[] mBuffer = new byte[CHUNK];
    private int mStart;
    private int mEnd;
    private boolean mBuffering;
    /**
     * Set by the fill thread once the source ends or fails; read reports end of stream or the
     * stored error only after the buffered bytes are drained.
     */
    private boolean mSourceDone;
    private IOException mSourceError;
    private Date mConsumptionStartTime;
    private long mPreBufferedCount;

    public BufferingInputStream(final InputStream source) {
        mSource = source;
    }

    /**
     * Starts reading the source ahead; later calls do nothing.
     */
    public synchronized void startBuffering() {
        if (mBuffering) {
            return;
        }
        mBuffering = true;
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                fill();
            }
        }, "MASH-Buffering");
        // As a daemon, the copying thread does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    private void fill() {
        final byte[] chunk = new byte[CHUNK];
        try {
            int count;
            // A read that returns 0 loops again; only -1 ends the copy.
            while ((count = mSource.read(chunk)) >= 0) {
                append(chunk, count);
            }
        } catch (final IOException e) {
            synchronized (this) {
                mSourceError = e;
            }
        }
        synchronized (this) {
            mSourceDone = true;
            notifyAll();
        }
    }

    private synchronized void append(final byte[] chunk, final int count) {
        // When the chunk does not fit after mEnd, the unread bytes move to the front. The array
        // grows only if they plus the chunk exceed its length: capacity 8192 with 6000 unread and
        // 4096 new becomes max(16384, 10096) = 16384.
        if (mEnd + count > mBuffer.length) {
            final int available = mEnd - mStart;
            if (available + count > mBuffer.length) {
                final byte[] larger = Arrays.copyOf(mBuffer,
                        Math.max(mBuffer.length * 2, available + count));
                mBuffer = larger;
            }
            System.arraycopy(mBuffer, mStart, mBuffer, 0, available);
            mStart = 0;
            mEnd = available;
        }
        System.arraycopy(chunk, 0, mBuffer, mEnd, count);
        mEnd += count;
        // Wakes a reader that is waiting in read for data.
        notifyAll();
    }

    /** @return when the reader first read, or null if it has not yet */
    public synchronized Date getConsumptionStartTime() {
        return mConsumptionStartTime;
    }

    /** @return how many bytes were buffered ahead when the reader first read */
    public synchronized long getPreBufferedCount() {
        return mPreBufferedCount;
    }

    @Override
    public int read() throws IOException {
        final byte[] one = new byte[1];
        final int count = read(one, 0, 1);
        return count < 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(final byte[] target, final int offset, final int length) throws IOException {
        synchronized (this) {
            // Recorded once, on the very first read; if buffering has not started by then, the
            // pre-buffered count is 0.
            if (mConsumptionStartTime == null) {
                mConsumptionStartTime = new Date();
                mPreBufferedCount = mEnd - mStart;
            }
            if (!mBuffering) {
                // Reads the source while holding the monitor, so a concurrent startBuffering call
                // waits until this read returns.
                return mSource.read(target, offset, length);
            }
            try {
                while (mEnd == mStart && !mSourceDone) {
                    // wait releases the monitor so the fill thread can append.
                    wait();
                }
            } catch (final InterruptedException e) {
                // Restores the interrupt flag before turning the interruption into an IOException.
                Thread.currentThread().interrupt();
                throw new IOException("Interrupted while waiting for data", e);
            }
            if (mEnd > mStart) {
                // Returns only what is already buffered, possibly fewer bytes than asked, and
                // never waits for more once any are present.
                final int count = Math.min(length, mEnd - mStart);
                System.arraycopy(mBuffer, mStart, target, offset, count);
                mStart += count;
                return count;
            }
            // The source's error reaches the reader only after every byte that was read before it.
            if (mSourceError != null) {
                throw mSourceError;
            }
            return -1;
        }
    }

    @Override
    public synchronized int available() throws IOException {
        // While buffering, reports only the bytes already in memory.
        return mBuffering ? mEnd - mStart : mSource.available();
    }

    @Override
    public void close() throws IOException {
        mSource.close();
    }
}
