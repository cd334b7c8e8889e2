/*
 * Builds and parses writer file names of the form version_id_region. fromRegion fills in the
 * current version and the fixed id for new files. fromFileName splits an existing name back into
 * its three parts, and returns null when the name does not fit that form.
 */
package com.amazon.mls.sushi.internal.writer;

import com.amazon.mls.core.configuration.Region;
import com.amazon.mls.core.logcat.LogLevel;
import com.amazon.mls.core.logcat.LogcatProxy;

import java.util.Locale;

/**
 * Utility class for managing names used to create writer files. It also does name parsing for
 * already existing files.
 */
public class FileWriterNameFormatter {
    static final String WRITER_DIR_NAME = "writer";

    private static final String FORMAT_VERSION = "v2";
    private static final String FORMAT_SEPARATOR = "_";
    private static final String FILENAME_FORMAT = "%s_%d_%s";

    /**
     * Every new file name gets this id, which %d formats as 1.
     */
    private static final long FILE_ID = 0x01L;

    private static final int FORMAT_PART_COUNT = 3;
    private static final int VERSION_POSITION = 0;
    private static final int FILE_ID_POSITION = VERSION_POSITION + 1;
    private static final int REGION_POSITION = FILE_ID_POSITION + 1;

    private long fileId;
    private Region region;
    private String version;

    FileWriterNameFormatter() {
    }

    public static FileWriterNameFormatter fromFileName(final String filename) {
        FileWriterNameFormatter nameFormatter = new FileWriterNameFormatter();

        try {
            // format: v2_fileId_region
            String[] parts = filename.split(FORMAT_SEPARATOR, FORMAT_PART_COUNT);

            // The split limit of 3 keeps any further underscores inside the region part; for
            // example, "v2_1_a_b" splits into "v2", "1" and "a_b".
            if (parts.length != FORMAT_PART_COUNT) {
                return null;
            }

            nameFormatter.version = parts[VERSION_POSITION];
            nameFormatter.fileId = Long.parseLong(parts[FILE_ID_POSITION]);
            nameFormatter.region = Region.getRegionFromString(parts[REGION_POSITION]);

            return nameFormatter;
        } catch (final IllegalArgumentException e) {
            LogcatProxy.log(LogLevel.ERROR, String.format(Locale.US, "Failed to parse the file name for sushi file writer",
                    filename), e);
            return null;
        }
    }

    public static FileWriterNameFormatter fromRegion(final Region region) {
        FileWriterNameFormatter nameFormatter = new FileWriterNameFormatter();
        nameFormatter.fileId = FILE_ID;
        nameFormatter.region = region;
        nameFormatter.version = FORMAT_VERSION;

        return nameFormatter;
    }

    public long getFileId() {
        return fileId;
    }

    public Region getRegion() {
        return region;
    }

    public String getFileName() {
        // Uses the class constants rather than the instance's version and id, so a region whose
        // toString is "X" gives "v2_1_x"; the whole name is lowercased with the US locale.
        return String.format(Locale.US, FILENAME_FORMAT, FORMAT_VERSION, FILE_ID, region.toString())
                .toLowerCase(Locale.US);
    }

    public String getFileVersion() {
        return this.version;
    }
}
