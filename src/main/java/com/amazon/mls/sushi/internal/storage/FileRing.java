/*
 * The ring keeps compressed files keyed by an increasing id. addFile compresses a closed file into
 * the ring directory under a name that holds its id, event count and region, then appends it and
 * trims the oldest files. delete removes a file once it is uploaded. fromFile rebuilds an entry
 * from its name, so the ring can be rebuilt from disk. The id counter carries on after the newest
 * existing file, so new names don't collide with the files passed in.
 */
package com.amazon.mls.sushi.internal.storage;

import com.amazon.mls.core.configuration.Region;
import com.amazon.mls.core.logcat.LogLevel;
import com.amazon.mls.core.logcat.LogcatProxy;
import com.amazon.mls.core.metrics.InternalMetrics;
import com.amazon.mls.sushi.internal.SushiFile;
import com.amazon.mls.sushi.internal.util.FileUtils;
import com.amazon.mls.sushi.internal.util.SafeStreamCloser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

/**
 * The sushi files waiting for upload, oldest first. Each one is a gzipped copy of a closed writer
 * file, as the uploader sends it, in the ring's own directory. Their total size stays within the
 * maximum storage size: a new file that goes past it makes the ring drop its oldest files.
 * <p>
 * This class is not thread-safe on its own; {@link com.amazon.mls.sushi.internal.SushiRecorder}
 * guards it with its lock.
 */
public class FileRing {
    /**
     * Read chunk size in bytes used when copying a file into the ring.
     */
    private static final int BUFFER_SIZE = 8192;

    // format: fileId_eventCount_region
    private static final String FORMAT_SEPARATOR = "_";
    /**
     * For example, id 7, 120 events and a region that prints as EU give 7_120_eu.
     */
    private static final String FILENAME_FORMAT = "%d_%d_%s";
    /**
     * The split stops at three parts, so any further underscores stay in the region part, which is
     * left to Region.getRegionFromString.
     */
    private static final int FORMAT_PART_COUNT = 3;

    private final File ringDir;
    private final long maxStorageSizeBytes;
    /**
     * Oldest first by insertion order; the constructor trusts that existingFiles are already
     * sorted that way.
     */
    private final LinkedList<SushiFile> files;
    /**
     * Next id to hand out; it grows by one on every addFile, including failed ones.
     */
    private long nextFileId;

    /**
     * @param ringDir the directory of the ring's files
     * @param maxStorageSizeBytes the most bytes the ring's files may take together
     * @param existingFiles the files already in the ring, oldest first
     */
    FileRing(final File ringDir, final long maxStorageSizeBytes, final List<SushiFile> existingFiles) {
        this.ringDir = ringDir;
        this.maxStorageSizeBytes = maxStorageSizeBytes;
        this.files = new LinkedList<>(existingFiles);
        // Takes the last existing file to have the highest id. For example, existing ids 3, 4, 9
        // give 10, and an empty ring starts at 0.
        this.nextFileId = files.isEmpty() ? 0 : files.getLast().getFileId() + 1;
    }

    /**
     * @return a copy of the list of files waiting for upload, oldest first
     */
    public List<SushiFile> getFiles() {
        // A copy, so callers can iterate over it while delete or addFile changes the ring.
        return new ArrayList<>(files);
    }

    /**
     * Adds a gzipped copy of the closed sushi file to the ring. The caller deletes the original. If
     * the copy fails, its events are lost: the failure is logged and counted.
     *
     * @param sushiFile the closed file to add
     */
    public void addFile(final SushiFile sushiFile) {
        // The id is used up even if compression fails, so a failure leaves a gap in the ids but
        // never reuses one.
        final long fileId = nextFileId++;
        final File ringFile = new File(ringDir, getFileName(fileId, sushiFile.getEventCount(), sushiFile.getRegion()));

        try {
            compress(sushiFile.getSupportFile(), ringFile);
        } catch (final IOException e) {
            LogcatProxy.log(LogLevel.ERROR, "Failed to add the file " + sushiFile.getSupportFile().getAbsolutePath()
                    + " to the file ring.", e);
            InternalMetrics.logCounter("sushi_file_ring_add_failed_e", 1);
            // Removes a partly written gzip so that fromFile doesn't later read it back as a ring
            // file.
            FileUtils.safelyDeleteFromDisk(ringFile);
            return;
        }

        // The length recorded is the compressed size, which is what the storage limit counts.
        files.add(new SushiFile.Builder()
                .withSupportFile(ringFile)
                .withFileId(fileId)
                .withEventCount(sushiFile.getEventCount())
                .withDestinationRegion(sushiFile.getRegion())
                .withFileLength(ringFile.length())
                .withIsClosed(true)
                .build());

        // Trimming runs after the append, so the new file is never the one dropped.
        dropOldestFilesOverMaxStorageSize();
    }

    /**
     * Removes the file from the ring and from disk, e.g. once it is uploaded.
     *
     * @param sushiFile a file of {@link #getFiles()}
     */
    public void delete(final SushiFile sushiFile) {
        // Only a file still in the ring is deleted from disk; one already removed or dropped by
        // trimming is left alone.
        if (files.remove(sushiFile)) {
            sushiFile.delete();
        }
    }

    /**
     * The newest file is always kept, even if it alone is larger than the maximum.
     */
    private void dropOldestFilesOverMaxStorageSize() {
        // Totals the lengths recorded when each file entered the ring, not the current sizes on
        // disk.
        long totalSize = 0;
        for (final SushiFile sushiFile : files) {
            totalSize += sushiFile.getFileLength();
        }

        // For example, a limit of 100 with files of 40, 50 and 30 bytes totals 120, so the oldest
        // 40 bytes are dropped, leaving 80.
        while (totalSize > maxStorageSizeBytes && files.size() > 1) {
            final SushiFile oldest = files.removeFirst();
            totalSize -= oldest.getFileLength();
            oldest.delete();
            LogcatProxy.log(LogLevel.WARN, String.format(Locale.US,
                    "File ring is over %d bytes; dropped %d events of %s", maxStorageSizeBytes,
                    oldest.getEventCount(), oldest.getSupportFile().getAbsolutePath()));
            // Counted by events lost, not by files.
            InternalMetrics.logCounter("sushi_file_ring_dropped_events_w", oldest.getEventCount());
        }
    }

    private void compress(final File source, final File target) throws IOException {
        InputStream in = null;
        GZIPOutputStream out = null;
        final byte[] buffer = new byte[BUFFER_SIZE];

        try {
            in = new FileInputStream(source);
            out = new GZIPOutputStream(new FileOutputStream(target));

            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Writes the gzip trailer; a failure here must fail the copy.
            out.finish();
        } finally {
            // Both streams are closed even after an exception in the copy; a stream that is still
            // null because opening it failed is skipped.
            SafeStreamCloser.close(out);
            SafeStreamCloser.close(in);
        }
    }

    static String getFileName(final long fileId, final int eventCount, final Region region) {
        // The whole name is lowercased, so the region part is lowercase whatever toString returns.
        return String.format(Locale.US, FILENAME_FORMAT, fileId, eventCount, region.toString())
                .toLowerCase(Locale.US);
    }

    /**
     * Reads a ring file back from its name.
     *
     * @param file a file of the ring's directory
     * @return the file, or null if its name isn't one the ring gives
     */
    static SushiFile fromFile(final File file) {
        // For example, 7_120_eu splits into 7, 120 and eu, while a name with one underscore gives
        // two parts and is rejected.
        final String[] parts = file.getName().split(FORMAT_SEPARATOR, FORMAT_PART_COUNT);
        if (parts.length != FORMAT_PART_COUNT) {
            return null;
        }

        try {
            return new SushiFile.Builder()
                    .withSupportFile(file)
                    .withFileId(Long.parseLong(parts[0]))
                    .withEventCount(Integer.parseInt(parts[1]))
                    .withDestinationRegion(Region.getRegionFromString(parts[2]))
                    .withFileLength(file.length())
                    .withIsClosed(true)
                    .build();
        } catch (final IllegalArgumentException e) {
            // Includes NumberFormatException and the checks of the builder.
            return null;
        }
    }
}
