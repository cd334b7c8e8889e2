/*
 * Persists a StorageEntity as JSON text in one file, named after the client identifier, inside a
 * directory that must exist and be readable and writable at construction. writeBackup serializes
 * the application version, session info and treatment assignments through FileStorageJSONParser,
 * writes them to a temporary file and renames it over the backup. readBackup reads the whole file
 * as UTF-8 and rebuilds the entity from the same parser. Bad JSON surfaces as a RuntimeException,
 * while a missing or empty file surfaces as an IOException.
 */
package com.amazon.weblab.mobile.repository;

import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONException;

/**
 * This class is responsible for writing and reading data from a file in data storage.
 *
 */
class FileStorage implements IStorage {

    /**
     * Used for both writing and reading, so the file is read in the same encoding it was written
     * in.
     */
    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    protected File mDirectory;
    protected File mFile;
    /**
     * Also the backup file's name, and passed to the parser when treatment assignments are
     * rebuilt.
     */
    protected final String mWeblabClientIdentifier;

    /**
     * Builds FileStorage with the desired directory to hold the data backup.
     * The directory needs to be writeable and readable by the client application.
     *
     * @param directory Directory to persist data backup files.
     * @param weblabClientIdentifier Identifier for identifying a client application.
     */
    FileStorage(final String directory, final String weblabClientIdentifier) {
        if (directory == null || directory.isEmpty()) {
            throw new IllegalArgumentException("directory cannot be null or empty");
        }

        if (weblabClientIdentifier == null || weblabClientIdentifier.isEmpty()) {
            throw new IllegalArgumentException("directory cannot be null or empty");
        }

        // The directory is checked once here; later reads and writes assume it still exists and is
        // writable.
        mDirectory = new File(directory);
        if (!mDirectory.exists()) {
            throw new IllegalArgumentException("Directory " + directory + " doesn't exist");
        }

        if (!mDirectory.isDirectory()) {
            throw new IllegalArgumentException(directory + " is not a directory");
        }

        if (!mDirectory.canRead() || !mDirectory.canWrite()) {
            throw new IllegalArgumentException("Application needs a read and write access to " + directory);
        }

        mWeblabClientIdentifier = weblabClientIdentifier;
        // The backup file lies directly inside the directory, named by the identifier.
        mFile = new File(directory, weblabClientIdentifier);
    }

    /**
     * Reads the file in 8192-byte chunks and decodes each chunk as UTF-8 before appending it.
     */
    private String readBackupFile() throws IOException {
        StringBuilder sg = new StringBuilder();
        InputStream in = null;
        int readBuffer;
        byte[] buffer = new byte[8192];
        try {
            in = new BufferedInputStream(new FileInputStream(mFile));

            // read returns -1 at end of file, and otherwise the count of bytes filled, which
            // bounds the decode.
            while ((readBuffer = in.read(buffer, 0, buffer.length)) != -1) {
                sg.append(new String(buffer, 0, readBuffer, UTF8_CHARSET));
            }

            return sg.toString();
        } finally {
            // The stream is closed on success and on failure; a failed open leaves it null, so
            // nothing is closed.
            if (in != null) {
                in.close();
            }
        }
    }

    private void writeBackupFile(final String data) throws IOException {
        //Backup file save strategy consists of
        //1st - writing a temporary file
        //2nd - renaming the temporary file to the backup file.
        File tmpFile;
        OutputStream out = null;
        try {
            // The temporary file sits in the same directory, named after the backup plus a hash of
            // the current time and ".tmp", so the rename stays within one directory.
            tmpFile = new File(mDirectory, mFile.getName() + Calendar.getInstance().getTime().hashCode() + ".tmp");
            out = new BufferedOutputStream(new FileOutputStream(tmpFile));
            out.write(data.getBytes(UTF8_CHARSET));
            // Flushing pushes the buffered bytes to the temporary file before the rename.
            out.flush();

            // If the rename fails, an IOException is thrown, and the earlier backup file is not
            // replaced by this write.
            if (!tmpFile.renameTo(mFile)) {
                throw new IOException("Cannot rename the temporary file to backup file.");
            }
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    @Override
    public boolean hasBackup() {
        // Existence only; an empty file still counts, and readBackup then throws IOException.
        return mFile.exists();
    }

    @Override
    public void writeBackup(StorageEntity data) throws IOException, RuntimeException {
        if (data == null) {
            throw new IllegalArgumentException("data can't be null");
        }

        try {
            // Treatments are written from the map's values, so the map keys are not stored.
            writeBackupFile(new FileStorageJSONParser()
                    .putApplicationVersion(data.getApplicationVersion())
                    .putSessionInfo(data.getSessionInfo())
                    .putTreatmentAssignments(data.getTreatments().values())
                    .toString());
        } catch (JSONException e) {
            // JSONException is checked, so it is wrapped to fit the method's signature while
            // keeping the cause.
            throw new RuntimeException("Data could not be parsed into a JSON String", e);
        }
    }

    @Override
    public StorageEntity readBackup() throws IOException, RuntimeException {
        if (hasBackup()) {
            String backupContent = readBackupFile();
            if (backupContent != null && !backupContent.isEmpty()) {
                try {
                    FileStorageJSONParser fileStorageJSONParser = new FileStorageJSONParser(backupContent);
                    SessionInfo sessionInfo = fileStorageJSONParser.getSessionInfo();
                    // The client identifier is given to the parser as it rebuilds the treatment
                    // map.
                    Map<String, TreatmentAssignment> treatmentMap = fileStorageJSONParser.getTreatmentAssignments(mWeblabClientIdentifier);
                    String applicationVersion = fileStorageJSONParser.getApplicationVersion();
                    return new StorageEntity(applicationVersion, sessionInfo, treatmentMap);
                } catch (JSONException e) {
                    throw new RuntimeException("Stored data is in an unexpected format or it is corrupted", e);
                }
            }
        }

        // A missing file and an empty file both end here with the same IOException.
        throw new IOException();
    }
}
