/*
 * Appends serialized events to a single current sushi file on disk and hands that file off when it
 * is rotated. write creates a file for the event's region on demand and refuses events that break
 * the record count, region or size limits. Each accepted record is framed with the formatter's
 * prefix or delimiter, and the file's event count and size are updated. rotate writes the suffix,
 * marks the file closed and returns it with no current file left, so the next write starts a new
 * one. The output stream opens lazily, in append mode for a loaded file and without append for a
 * new one.
 */
package com.amazon.mls.sushi.internal.writer;

import com.amazon.mls.core.Event;
import com.amazon.mls.core.configuration.Region;
import com.amazon.mls.core.exceptions.SerializeException;
import com.amazon.mls.core.logcat.LogLevel;
import com.amazon.mls.core.logcat.LogcatProxy;
import com.amazon.mls.core.metrics.InternalMetrics;
import com.amazon.mls.sushi.internal.SushiFile;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Internal implementation for writing to disk. This class is not thread-safe on its own.
 */
public class FileWriterImpl implements FileWriter {

    private File writerDir;
    /**
     * Null when there is no open file; write, rotate and deleteCurrentFile move this field between
     * null and non-null.
     */
    private SushiFile currentFile;
    private SushiFormatter sushiFormatter;
    private LazyFileOutputStream attachedFileOutputStream;

    FileWriterImpl(final File writerDir, final SushiFile currentFile) {
        this.writerDir = writerDir;
        this.currentFile = currentFile;

        this.sushiFormatter = new SushiFormatter();

        // Append mode keeps the records already on disk when continuing a file loaded at startup;
        // if currentFile is null, write replaces this stream through createNewFile before it is
        // used.
        attachedFileOutputStream = new LazyFileOutputStream(currentFile, true);
    }

    @Override
    public boolean write(final Event event) throws SerializeException {
        if (currentFile == null) {
            createNewFile(event.getContext().getRegionForMarketplaceId());
        }

        // A false return leaves the event unwritten; a full, closed or other-region file stays
        // current until rotate.
        if (!canWriteToFile(event.getContext().getRegionForMarketplaceId())) {
            return false;
        }

        final String serializedEvent = formatEvent(event.serialize());

        // fileHasRoom is true when the record would not fit, so this branch rejects the event.
        if (fileHasRoom(serializedEvent.getBytes(StandardCharsets.UTF_8).length)) {
            return false;
        }

        final boolean writeSuccessful = writeToFile(serializedEvent);
        if (writeSuccessful) {
            currentFile.incrementEventCount();
        } else {
            // After a failed write the file and stream are dropped, so the next write creates a
            // new file and opens it without append.
            deleteCurrentFile();
        }

        return writeSuccessful;
    }

    @Override
    public SushiFile rotate() throws IOException {
        // Only a file that holds at least one event and is not yet closed gets finished and
        // returned, and the caller takes it over.
        if (shouldCloseFile()) {
            closeCurrentFile();

            final SushiFile fileToRotate = currentFile;
            currentFile = null;

            return fileToRotate;
        } else if (fileExists()) {
            this.currentFile.delete();
            this.currentFile = null;
        }

        return null;
    }

    @Override
    public boolean fileIsEmpty() {
        return currentFile == null || currentFile.getEventCount() == 0;
    }

    private boolean canWriteToFile(final Region currentDestinationRegion) {
        return currentFile != null
                && !currentFile.isClosed()
                && currentFile.getEventCount() < sushiFormatter.getMaxRecordCount()
                && currentFile.getRegion().equals(currentDestinationRegion);
    }

    /**
     * Reserves room for the suffix written at close; for example, with a 1000-byte limit and a
     * 2-byte suffix, a 900-byte file takes a 97-byte record (997 < 998) but rejects a 98-byte one.
     */
    private boolean fileHasRoom(final long serializedDataSize) {
        // Both the data size and the file size are counted in UTF-8 bytes.
        return !(currentFile.getFileLength() + serializedDataSize < sushiFormatter.getMaxFileSizeBytes()
                - sushiFormatter.getFileSuffix().getBytes(StandardCharsets.UTF_8).length);
    }

    private String formatEvent(final String serializedEvent) {
        String formattedEvent =
                sushiFormatter.formatRecord(serializedEvent);
        // The first record of a file carries the file prefix and each later one a leading
        // delimiter, so the body reads prefix, record, delimiter, record, and so on.
        formattedEvent =
                currentFile.getEventCount() == 0 ? sushiFormatter.getFilePrefix() + formattedEvent
                        : sushiFormatter.getRecordDelimiter() + formattedEvent;
        return formattedEvent;
    }

    private boolean writeToFile(final String serializedEvent) {
        boolean successful;

        try {
            final byte[] data = serializedEvent.getBytes(StandardCharsets.UTF_8);
            attachedFileOutputStream.write(data);

            // The size grows only after the bytes were written, so it tracks what is on disk.
            currentFile.addToFileSize(data.length);
            successful = true;
        } catch (final IOException e) {
            LogcatProxy.log(LogLevel.ERROR, "Writing to file failed", e);
            InternalMetrics.logCounter("sushi_write_to_file_failed_w", 1);
            successful = false;
        }

        return successful;
    }

    private boolean fileExists() {
        return currentFile != null;
    }

    private boolean shouldCloseFile() {
        return currentFile != null && currentFile.getEventCount() > 0 && !currentFile.isClosed();
    }

    private void createNewFile(final Region destinationRegion) {
        final FileWriterNameFormatter nameFormatter = FileWriterNameFormatter
                .fromRegion(destinationRegion);

        // The name depends only on the region, so a new file for the same region reuses the same
        // path, and the non-append stream truncates whatever was there at its first write.
        final File file = new File(writerDir, nameFormatter.getFileName());
        currentFile = new SushiFile.Builder()
                .withSupportFile(file)
                .withFileId(nameFormatter.getFileId())
                .withFileLength(0)
                .withEventCount(0)
                .withIsClosed(false)
                .withDestinationRegion(destinationRegion)
                .build();

        attachedFileOutputStream = new LazyFileOutputStream(currentFile, false);
    }

    private void closeCurrentFile() throws IOException {
        // The suffix bytes also count toward the file size.
        writeToFile(sushiFormatter.getFileSuffix());
        currentFile.close();
        attachedFileOutputStream.close();
    }

    /**
     * Only closes the stream and clears the references; the file on disk is not removed.
     */
    private void deleteCurrentFile() {
        try {
            attachedFileOutputStream.close();
        } catch (final IOException e) {
            // ignore
        } finally {
            currentFile = null;
            attachedFileOutputStream = null;
        }
    }
}
