/*
 * Rebuilds the file ring from disk. It makes sure the ring directory exists and turns each file in
 * it into a SushiFile. Any file that FileRing.fromFile cannot read is deleted. The rest are sorted
 * by file id and handed, with the size cap, to a new FileRing.
 */
package com.amazon.mls.sushi.internal.storage;

import com.amazon.mls.core.logcat.LogLevel;
import com.amazon.mls.core.logcat.LogcatProxy;
import com.amazon.mls.core.metrics.InternalMetrics;
import com.amazon.mls.sushi.internal.SushiFile;
import com.amazon.mls.sushi.internal.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Loads the {@link FileRing} of a sushi directory with the files that earlier runs left in it.
 */
public class FileRingLoader {
    /**
     * Name of the child directory, under the parent dir, that holds the ring's files.
     */
    static final String RING_DIR_NAME = "ring";

    private final File ringDir;
    private final long maxStorageSizeBytes;

    /**
     * @param parentDir the directory where Sushi files reside
     * @param maxStorageSizeBytes the most bytes the ring's files may take together
     */
    public FileRingLoader(final File parentDir, final long maxStorageSizeBytes) {
        // Only the path is worked out here; the directory itself is set up in loadFileRing.
        this.ringDir = FileUtils.getChildPath(parentDir, RING_DIR_NAME);
        this.maxStorageSizeBytes = maxStorageSizeBytes;
    }

    /**
     * A file whose name the ring doesn't give is deleted. If the directory can't be used, the
     * ring starts empty and the failure is logged; adding files to it then fails and is logged too.
     *
     * @return the ring, its files oldest first
     */
    public FileRing loadFileRing() {
        final List<SushiFile> files = new ArrayList<>();

        try {
            FileUtils.setupDir(ringDir);
            final File[] found = FileUtils.listFiles(ringDir);
            // A null listing is treated like an empty directory, and the ring starts with no
            // files.
            if (found != null) {
                for (final File file : found) {
                    final SushiFile sushiFile = FileRing.fromFile(file);
                    // fromFile gives null for a file it cannot read as a ring file, so that file
                    // is removed and not kept in the ring.
                    if (sushiFile == null) {
                        LogcatProxy.log(LogLevel.ERROR, String.format(Locale.US, "Deleting file with wrong format from the file ring: %s", file.getAbsolutePath()));
                        FileUtils.safelyDeleteFromDisk(file);
                    } else {
                        files.add(sushiFile);
                    }
                }
            }
        } catch (final Exception e) {
            // Any failure ends the scan. Entries added before it stay in the list and are still
            // sorted and used, so a ring is built either way.
            InternalMetrics.logCounter("sushi_load_file_ring_failed_e", 1);
            LogcatProxy.log("Failed to load the file ring for " + ringDir.getAbsolutePath(), e);
        }

        // Sorting by file id puts the oldest first; for example, ids 7, 3, 5 become 3, 5, 7.
        // Long.compare avoids the overflow that subtracting two ids could cause.
        Collections.sort(files, new Comparator<SushiFile>() {
            @Override
            public int compare(final SushiFile first, final SushiFile second) {
                return Long.compare(first.getFileId(), second.getFileId());
            }
        });
        LogcatProxy.logForAutomation(String.format(Locale.US, "Loaded file ring '%s' with %d files", ringDir.getAbsolutePath(), files.size()));

        // The ring gets the sorted list and the same byte cap the loader was built with.
        return new FileRing(ringDir, maxStorageSizeBytes, files);
    }
}
