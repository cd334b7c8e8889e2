/*
 * Static helpers for the sushi directories: build a lowercase child path, make sure a writable
 * directory exists, list only the writable regular files in a directory, and delete a file without
 * letting a failure escape.
 */
package com.amazon.mls.sushi.internal.util;

import com.amazon.mls.core.logcat.LogLevel;
import com.amazon.mls.core.logcat.LogcatProxy;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

public class FileUtils {

    public static File getChildPath(final File parentDir, final String dirName) {
        // The name is lowercased with the US locale, so the result does not depend on the device
        // language; for example, "Writer" becomes "writer".
        return new File(parentDir, dirName.toLowerCase(Locale.US));
    }

    public static void setupDir(final File writerDir) {
        // A failed mkdirs is only logged; the check below then throws, because a missing path is
        // not a directory.
        if (!writerDir.exists() && !writerDir.mkdirs()) {
            LogcatProxy.log(LogLevel.ERROR, "Unable to create file ring directory"
                    + writerDir.getAbsolutePath());
        }

        // Callers get an IllegalArgumentException for a path that is not a writable directory;
        // FileWriterLoader turns it into its fallback writer.
        if (!writerDir.isDirectory() || !writerDir.canWrite()) {
            throw new IllegalArgumentException("The configured writer dir is not valid! Path = "
                    + writerDir.getAbsolutePath());
        }
    }

    public static File[] listFiles(final File dir) {
        // Returns null when dir is not a directory or cannot be read, as File.listFiles does;
        // entries that no longer exist, are not writable, or are directories are left out with a
        // log line.
        return dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(final File dir, final String name) {
                final File toAccept = new File(dir, name);

                if (!toAccept.exists()) {
                    LogcatProxy.log(LogLevel.WARN, "File does not exist, ignoring "
                            + toAccept.getAbsolutePath());
                    return false;
                }

                if (!toAccept.canWrite()) {
                    LogcatProxy.log(LogLevel.WARN, "Cannot write to file, ignoring "
                            + toAccept.getAbsolutePath());
                    return false;
                }

                if (toAccept.isDirectory()) {
                    LogcatProxy.log(LogLevel.INFO, "File is a directory, ignoring "
                            + toAccept.getAbsolutePath());
                    return false;
                }
                return true;
            }
        });
    }

    public static void safelyDeleteFromDisk(final File file) {
        // Neither a false delete nor a SecurityException escapes; both are only logged, so the
        // caller cannot tell whether the file is gone.
        try {
            if (!file.delete()) {
                LogcatProxy.log(String.format(Locale.US, "Failed to delete file from disk: %s", file.getAbsolutePath()));
            }
        } catch (final SecurityException e) {
            LogcatProxy.log(String.format(Locale.US, "Failed to delete file file from disk: %s", file.getAbsolutePath()), e);
        }
    }
}
