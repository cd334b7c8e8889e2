/*
 * Wraps a FileOutputStream for a SushiFile and opens it only on the first write, so creating a
 * writer does not touch the disk; in non-append mode that first write truncates any existing file.
 */
package com.amazon.mls.sushi.internal.writer;

import com.amazon.mls.sushi.internal.SushiFile;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Simple wrapper around FileOutputStream that delays the instantiation of that object until the
 * first "write" operation.
 *
 */
class LazyFileOutputStream {
    private SushiFile supportFile;
    private boolean append;

    private FileOutputStream fileOutputStream;

    LazyFileOutputStream(final SushiFile supportFile, final boolean append) {
        this.supportFile = supportFile;
        this.append = append;

        this.fileOutputStream = null;
    }

    public void write(final byte[] buffer) throws IOException {
        // A null support file cannot be opened; FileNotFoundException is an IOException, so
        // FileWriterImpl.writeToFile catches it as a failed write.
        if (fileOutputStream == null && supportFile != null) {
            this.fileOutputStream = new FileOutputStream(supportFile.getSupportFile(), append);
        } else if (fileOutputStream == null) {
            throw new FileNotFoundException("LazyFileOutputStream can't open a stream for a null" +
                    " support file.");
        }

        this.fileOutputStream.write(buffer);
    }

    public void close() throws IOException {
        // Closing a stream that was never opened does nothing.
        if (fileOutputStream != null) {
            fileOutputStream.close();
        }
    }
}
