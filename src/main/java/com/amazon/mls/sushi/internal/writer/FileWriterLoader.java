/*
 * Builds the FileWriter for the writer subdirectory of a sushi directory, resuming a file left
 * there by an earlier run when that file can be parsed. loadSushiWriter makes sure the directory
 * exists and is writable, then picks a file from it. It checks the version in the file name and
 * parses the body to recover the event count and whether the file was already closed. A file that
 * fails any of these steps is deleted from disk and the writer starts with none. Any exception
 * during setup yields a DummyFileWriter, so callers get a non-null writer.
 */
package com.amazon.mls.sushi.internal.writer;

import com.amazon.mls.core.logcat.LogLevel;
import com.amazon.mls.core.logcat.LogcatProxy;
import com.amazon.mls.core.metrics.InternalMetrics;
import com.amazon.mls.sushi.internal.SushiFile;
import com.amazon.mls.sushi.internal.util.FileUtils;
import com.amazon.mls.sushi.internal.util.SafeStreamCloser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONException;

/**
 * Loads a FileWriter. If an existing writer file is found on disk, the returned FileWriterImpl
 * continues with that file; otherwise it starts without one.
 */
public class FileWriterLoader {
    private static final int BUFFER_SIZE = 8192;

    private File writerDir;
    private SushiFormatter sushiFormatter;

    /**
     * @param parentDir the directory where Sushi files reside
     */
    public FileWriterLoader(final File parentDir) {
        // Resolves to parentDir/writer through the lowercased child path.
        this.writerDir = FileUtils.getChildPath(parentDir, FileWriterNameFormatter.WRITER_DIR_NAME);
        this.sushiFormatter = new SushiFormatter();

        LogcatProxy.log("Created Sushi FileWriteLoader with parentDir '" + parentDir.getAbsolutePath());
    }

    /**
     * Creates a FileWriter object to be used for writing to disk.
     * @return the created FileWriter object
     */
    public FileWriter loadSushiWriter() {
        final FileWriter result;

        try {
            FileUtils.setupDir(writerDir);
            result = new FileWriterImpl(writerDir, loadExistingFile());
        } catch (final Exception e) {
            InternalMetrics.logCounter("sushi_load_writer_failed_e", 1);
            LogcatProxy.log(LogLevel.ERROR, "Failed to load the FileWriter for " + writerDir.getAbsolutePath(), e);

            return new DummyFileWriter();
        }

        return result;
    }

    private SushiFile loadExistingFile() {
        final File file = findWriterFile();

        if (file == null) {
            LogcatProxy.logForAutomation("No previous Sushi file found");
            return null;
        }

        final FileWriterNameFormatter nameFormatter = FileWriterNameFormatter.fromFileName(file.getName());
        // A name that does not split into three parts, or whose id is not a number, comes back as
        // null.
        if (nameFormatter == null) {
            LogcatProxy.log(LogLevel.ERROR, String.format(Locale.US, "Deleting file with wrong format: %s", file.getAbsolutePath()));
            FileUtils.safelyDeleteFromDisk(file);

            return null;
        }

        final SushiFile sushiFile = tryGetSushiFile(nameFormatter, file);

        if (sushiFile == null) {
            LogcatProxy.log(LogLevel.ERROR, String.format(Locale.US, "Unexpected file found in file writer dir. Deleting it: %s", file.getAbsolutePath()));
            FileUtils.safelyDeleteFromDisk(file);

            return null;
        }

        LogcatProxy.logForAutomation("Loaded previous Sushi file '" + file.getAbsolutePath() + "'");
        return sushiFile;
    }

    /** Returns true if the fileVersion differs from the current format version "v2" */
    private boolean isOlderVersion(String fileVersion) {
        // A null version also counts as older, because the comparison is called on the literal.
        return !"v2".equals(fileVersion);
    }

    private File findWriterFile() {
        final File[] files = FileUtils.listFiles(writerDir);

        if (files != null && files.length > 0) {
            // More than one file is counted in a metric with the file count; only the first in
            // listing order is used, and File.listFiles does not guarantee any order.
            if (files.length > 1) {
                InternalMetrics.logCounter("sushi_write_to_file_failed_w", files.length);
            }

            return files[0];
        }

        return null;
    }

    /**
     * Helper method that tries to construct a SushiFile object based on the specified arguments. If
     * it does not work, it returns null instead.
     * @return the created object or null
     */
    private SushiFile tryGetSushiFile(final FileWriterNameFormatter fileWriterNameFormatter, final File file) {

        // An old-version file returns null, and loadExistingFile then deletes it from disk.
        if (isOlderVersion(fileWriterNameFormatter.getFileVersion())) {
            LogcatProxy.log("Tried to load file from old version " + file.getAbsolutePath());
            return null;
        }


        // The id, region and on-disk length come from the name and the file; the event count and
        // closed state are filled in from the body.
        final SushiFile.Builder builder = new SushiFile.Builder()
                .withFileId(fileWriterNameFormatter.getFileId())
                .withDestinationRegion(fileWriterNameFormatter.getRegion())
                .withSupportFile(file)
                .withFileLength(file.length());

        try {
            return getSushiFileFromContent(builder, parseFile(file));
        } catch (final IOException | JSONException | IllegalArgumentException | SecurityException e) {
            LogcatProxy.log(String.format("Failed loading existing file %s",
                    file.getAbsolutePath()), e);

            return null;
        }
    }

    private String parseFile(final File filePath) throws
            IOException, IllegalArgumentException {
        final long fileLength = filePath.length();

        // File.length is 0 for a missing file as well as an empty one, so both are rejected here.
        if (fileLength == 0) {
            throw new IllegalArgumentException(String.format("File doesn't exist or it is empty! Path = %s",
                    filePath.getAbsolutePath()));
        }

        // Files over the formatter's size limit are rejected before reading, which bounds the
        // memory the body can take.
        if (fileLength > sushiFormatter.getMaxFileSizeBytes()) {
            throw new IllegalArgumentException(String.format("File size too large. Expected at most %d but found %d!",
                    sushiFormatter.getMaxFileSizeBytes(), fileLength));
        }

        final InputStream inputStream = new FileInputStream(filePath);
        final StringBuffer sb = new StringBuffer();
        final byte[] buffer = new byte[BUFFER_SIZE];

        try {
            int n;
            while ((n = inputStream.read(buffer)) != -1) {
                sb.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
            }
        } finally {
            SafeStreamCloser.close(inputStream);
        }

        return sb.toString();
    }

    private SushiFile getSushiFileFromContent(final SushiFile.Builder builder, final String fileBody)
            throws JSONException {
        // Example: a body of prefix, record, delimiter, record with no suffix is parsed with the
        // suffix appended in memory only; it yields 2 entries and is marked open, so the writer
        // appends its next record after a delimiter.
        final boolean hasPrefix = fileBody.startsWith(sushiFormatter.getFilePrefix());
        String wrappedData = fileBody;
        boolean isClosed;

        if (hasPrefix && !wrappedData.endsWith(sushiFormatter.getFileSuffix())) {
            wrappedData += sushiFormatter.getFileSuffix();
            isClosed = false;
        } else {
            // A body that already ends with the suffix, or that lacks the prefix, is treated as
            // closed and takes no more records.
            isClosed = true;
        }

        return builder.withEventCount(sushiFormatter.parseSushiEntries(wrappedData).length())
                .withIsClosed(isClosed)
                .build();
    }
}
