package com.landeza.wholefoodsmarket.util;

import android.os.StrictMode;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Miscellaneous file utilities
 */
public final class FileUtils {

    private FileUtils() {
        // Prevent instantiation
    }

    /**
     * Get the size of a directory on the filesystem, search the subtree as well.
     * This is done using a breadth first search.
     *
     * @param dir directory to check for the size of
     * @return size of the directory or 0 if the directory doesn't exist
     */
    public static long getDirectorySize(final File dir) {
        // Flags this as slow under StrictMode so that a call on the main thread gets reported.
        StrictMode.noteSlowCall("Disk reads should not be done on the main thread.");

        long fileSize = 0L;
        Queue<File> fileQueue = new LinkedList<>();

        // A file passed here is measured directly. A missing path is neither a file nor a listable
        // directory, so the result is 0.
        fileQueue.add(dir);

        File currentFile = fileQueue.poll();
        // We iterate until all files in the directory have been calculated and work off the
        // fileQueue to go through the directories in our tree using a breadth first search.
        while (currentFile != null) {
            if (currentFile.isFile()) {
                fileSize += currentFile.length();
            } else {
                File[] files = currentFile.listFiles();
                // listFiles returns null for unreadable or missing directories; those are skipped.
                if (files != null) {
                    // add everything in the directory to the backlog
                    fileQueue.addAll(Arrays.asList(files));
                }
            }
            currentFile = fileQueue.poll();
        }

        return fileSize;
    }
}
