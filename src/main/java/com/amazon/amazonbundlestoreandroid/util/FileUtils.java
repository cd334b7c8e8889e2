package com.amazon.amazonbundlestoreandroid.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    /**
     * Fetched once when the class is loaded, and shared by all the static methods.
     */
    private static SessionSharedPrefs sessionSharedPrefs = SessionSharedPrefs.getInstance();


    /**
     * Deletes all bundle directories that are NOT the current bundle, or the previous stable bundle.
     * @param bundlesPath root directory containing the JSCode folder
     */
    public static void deleteUnusedBundleDirectories(String bundlesPath) {
        String jsCodeDir = FileUtils.joinPaths(bundlesPath, "JSCode");
        File jsCodeFile = new File(jsCodeDir);
        int i = 0;
        int length = 0;
        File[] files = null;
        File file = null;
        if (jsCodeFile.isDirectory()) {
            files = jsCodeFile.listFiles();
            length = files.length;
            for (; i < length; ++i) {
                file = files[i];
                // Keeps the current bundle and the previous stable bundle; every other
                // subdirectory of JSCode is removed. Plain files in JSCode are left alone.
                if (file.isDirectory() &&
                    !file.getName().equals(sessionSharedPrefs.getCurrentBundleId()) &&
                    !file.getName().equals(sessionSharedPrefs.getPreviousStableBundleId())) {
                    deleteFileOrFolder(file);
                }
            }
        } else {
            Utilities.printError("JSCode should be a directory",
                                 new Exception("JSCode folder should be a directory"));
        }
    }

    private static final int WRITE_BUFFER_SIZE = 32 * 1024;

    /**
     * This is the local file header signature that starts a standard zip archive.
     */
    private static byte[] ZIP_MAGIC_BYTES = {(byte) 0x50, (byte) 0x4b, (byte) 0x03, (byte) 0x04};

    /**
     * Unzip zipfile to specified Path.
     *
     * @param zippedFile zipped file
     * @param targetPath unzip path
     * @return true if zip file was successfully unzipped and saved in the path, false if there was an error, or was
     *         unable to unzip it.
     * @throws IOException
     */
    public static boolean unzipFile(File zippedFile, String targetPath) throws IOException {
        boolean result = true;

        FileInputStream fis = null;
        BufferedInputStream bis = null;
        ZipInputStream zis = null;
        try {
            fis = new FileInputStream(zippedFile);
            bis = new BufferedInputStream(fis);
            zis = new ZipInputStream(bis);

            File targetFile = new File(targetPath);

            byte[] writeBuffer = new byte[WRITE_BUFFER_SIZE];
            ZipEntry zipEntry;
            while ((zipEntry = zis.getNextEntry()) != null) {
                // On the first bad entry the whole target directory is deleted and the loop stops,
                // so partial extractions never remain. Note that this also removes anything that
                // was already in that directory.
                try {
                    // If the unzipping is not successfull, delete the whole target directory, since it might contain partially unzipped data
                    if (!saveZipEntry(zipEntry, zis, targetFile, writeBuffer)) {
                        // An entry path that escapes the target is treated as a failure of the
                        // whole archive, not as an entry to skip.
                        deleteFileOrFolder(targetFile);
                        result = false;
                        break;
                    }
                } catch (Exception e) {
                    // If the unzipping failed for whatever reason, wee need to delete the directory, and carry on.
                    deleteFileOrFolder(targetFile);
                    Utilities.printError("Unzipping failed", e);
                    result = false;
                    break;
                }
            }
        } finally {
            Utilities.closeQuietly(zis);
            Utilities.closeQuietly(bis);
            Utilities.closeQuietly(fis);
        }
        return result;
    }

    /**
     * This private function is used to check whether we have archive entries not in the root directory, which may
     * signify an exploit called PathTraversial. Specifically, we do this by getting the canonical path to the directory
     * where we want to extract the files, then for each file entry we want to save we check whether its canonical path
     * starts with the target directory canonical path plus the separator for the separate file system. If the current
     * extracted {@code zipEntry} would lie outside of {@code zipFileDir}, nothing is written and false is returned.
     * Otherwise a directory entry is created as a directory, and a file entry is written to its file.
     *
     * @param zipEntry  - The file in the zip file.
     * @param zipInputStream - The ZipInputStream for the zipEntry.
     * @param zipFileDir - The target directory to extract the zipped file to.
     * @param writeBuffer - The byte[] to use for writing data from an InputStream.
     * @return returns true if the extraction was successful, and false otherwise.
     * @throws IOException
     */
    private static boolean saveZipEntry (ZipEntry zipEntry, ZipInputStream zipInputStream, File zipFileDir, byte[] writeBuffer) throws IOException {
        // Get the unzipped file from the entry
        String entryName = zipEntry.getName();
        // The entry name can contain ".." or absolute parts, so the resolved path is checked
        // before anything is written.
        File unzippedEntry = new File(zipFileDir, entryName);

        // Make sure the entry is in zipFileDir
        if (!isCanonicalPathValid(unzippedEntry, zipFileDir)) {
            Utilities.printLog("Invalid unzipped canonical path: Unzipped entry " + entryName +
                    " lies outside of target directory. Skipping.");
            return false;
        }

        // If the entry is a directory or file, create the directory for it and then the entry itself
        if (zipEntry.isDirectory()) {
            unzippedEntry.mkdirs();
        } else {
            File parentFile = unzippedEntry.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            FileOutputStream outputFile = null;
            try {
                outputFile = new FileOutputStream(unzippedEntry);
                int read;
                // ZipInputStream returns -1 at the end of the current entry, not at the end of the
                // archive, so each call copies exactly one entry.
                while ((read = zipInputStream.read(writeBuffer)) != -1) {
                    outputFile.write(writeBuffer, 0, read);
                }
            } finally {
                Utilities.closeQuietly(outputFile);
            }
        }

        // Set the last modified time
        long time = zipEntry.getTime();
        // A value of 0 or -1 means the archive holds no timestamp, so the time is only applied
        // when it is positive.
        if (time > 0) {
            unzippedEntry.setLastModified(time);
        }
        return true;
    }

    /**
     * @param unzippedEntry The extracted file.
     * @param zipFileDir The target directory to extract the file to.
     * @return True if the canonical path of the unzipped file is in the target directory, and false if not.
     * @throws IOException
     */
    private static Boolean isCanonicalPathValid(File unzippedEntry, File zipFileDir) throws IOException {
        String zipFileCanonicalDirPath = zipFileDir.getCanonicalPath();
        // The separator is appended so a sibling such as "/a/target2" does not match "/a/target".
        // It also means the target directory itself never passes this check.
        return unzippedEntry.getCanonicalPath().startsWith(zipFileCanonicalDirPath + File.separator);
    }

    /**
     * Copies all contents of a particular folder to a desired destination.
     *
     * @param folderToCopy File object of the folder to copy.
     * @param destinationDir String with the destination directory you want to copy the folder's contents to.
     * @throws IOException
     */
    public static void copyFolderContents(File folderToCopy, String destinationDir) throws IOException {
        if (!folderToCopy.isDirectory()) {
            IOException e = new IOException("[ABS Exception] "
                + folderToCopy.getPath()
                + " is not a"
                + "directory. Cannot copy contents of this file to another directory");
            Utilities.printError("Failed to copy contents of " + folderToCopy.getPath(), e);
            throw e;
        }
        File destination = new File(destinationDir);

        if (!destination.exists()) {
            destination.mkdirs();
        }

        File[] files = folderToCopy.listFiles();
        // listFiles returns null on an I/O error, which would throw a NullPointerException here.
        for (File fileToCopy : files) {
            copyFileOrFolder(fileToCopy, destinationDir);
        }
    }

    /**
     * Copies a file or folder to a desired location. If it is a folder, the folder AND ITS CONTENTS are copied to the
     * destination directory.
     *
     * @param fileToCopy File object of folder/file to copy.
     * @param destinationDir String with directory you want it copied to.
     * @throws IOException
     */
    public static void copyFileOrFolder(File fileToCopy, String destinationDir) throws IOException {
        File destination = new File(destinationDir);
        if (!destination.exists()) {
            destination.mkdirs();
        }
        if (fileToCopy.isDirectory()) {
            // A folder is recreated under its own name at the destination, and the copy then
            // recurses into it.
            String folderDestination = FileUtils.joinPaths(destinationDir, fileToCopy.getName());
            copyFolderContents(fileToCopy, folderDestination);
        } else {
            File destFile = new File(destination, fileToCopy.getName());
            copyFile(fileToCopy, destFile);
        }
    }

    /**
     * Copies a file a desired location.
     *
     * @param fileToCopy File object of folder/file to copy.
     * @param destFile File object of destination file.
     * @throws IOException
     */
    public static void copyFile(File fileToCopy, File destFile) throws IOException {

        // Create our destination directories.
        // The parent is null when the file is created in the current directory.
        if (destFile.getParent() != null) {
            File parentFile = new File(destFile.getParent());
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
        }

        // Buffered inputs and outputs aren't closeable without closing the intermediary stream.
        FileInputStream fileInputStream = null;
        BufferedInputStream bufferedInputStream = null;
        FileOutputStream fileOutputStream = null;
        byte[] writeBuffer = new byte[WRITE_BUFFER_SIZE];
        try {
            fileInputStream = new FileInputStream(fileToCopy);
            bufferedInputStream = new BufferedInputStream(fileInputStream);
            fileOutputStream = new FileOutputStream(destFile);
            int read;
            // The loop stops at a read count of 0 or less; read() on a file only returns 0 for a
            // zero-length buffer.
            while ((read = bufferedInputStream.read(writeBuffer)) > 0) {
                fileOutputStream.write(writeBuffer, 0, read);
            }
        } finally {
            // Each stream is closed on its own, so a failure closing one does not stop the others
            // from being closed.
            Utilities.closeQuietly(fileInputStream);
            Utilities.closeQuietly(bufferedInputStream);
            Utilities.closeQuietly(fileOutputStream);
        }
    }

    /**
     * Deletes the file at the path location provided.
     *
     * @param dirPathFile File of folder/file to delete.
     */
    public static void deleteFileOrFolder(File dirPathFile) {
        if (dirPathFile.isDirectory()) {
            File[] files = dirPathFile.listFiles();
            // listFiles returns null when the directory cannot be listed, which would throw here.
            for (File currentFile : files) {
                if (currentFile.isDirectory()) {
                    deleteFileOrFolder(currentFile);
                } else {
                    if (!currentFile.delete()) {
                        Utilities.printError("Error deleting file",
                                new Exception("Error deleting file at " + dirPathFile.getName()));
                    }
                }
            }
        }

        // A directory can only be deleted once it is empty, so it is deleted after its children.
        // If a child fails to delete, this delete fails too and is logged.
        if (!dirPathFile.delete()) {
            Utilities.printError("Error deleting file",
                    new Exception("Error deleting file at " + dirPathFile.getName()));
        }
    }

    /**
     * Joins path components with the file separator.
     *
     * @param paths variable number of strings that form the path, with the first string being the first part of the
     *            path.
     * @return Resulting path as one string.
     */
    public static String joinPaths(String... paths) {
        // Needs at least one argument; an empty call throws ArrayIndexOutOfBoundsException.
        // Example: ("root", "JSCode", "id") gives "root/JSCode/id" on Android.
        StringBuilder sb = new StringBuilder();
        // Specifically not count last item in iteration
        for (int i = 0; i < paths.length - 1; i++) {
            sb.append(paths[i]);
            sb.append(File.separator);
        }
        sb.append(paths[paths.length - 1]);
        return sb.toString();
    }

    /**
     * A better check than checking the mime type, which requires the app ot store this, and is error prone.
     *
     * This method checks that the first 4 bytes of the file contain the PK zip magic bytes.
     *
     * @param bytes input bytes from an InputStream.
     * @return True if bytes are the magic bytes for a Zip file.
     */
    public static boolean isZipFile(byte[] bytes) {
        // A null input or one shorter than four bytes returns false.
        if (bytes == null || bytes.length < ZIP_MAGIC_BYTES.length) {
            return false;
        }
        for (int i = 0; i < ZIP_MAGIC_BYTES.length; i++) {
            if (bytes[i] != ZIP_MAGIC_BYTES[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks to see whether a file exists at the desired path.
     *
     * @param filePath String of path to file that is being checked.
     * @return True if path given has a file, or false if not.
     */
    public static boolean doesFileExistAtPath(String filePath) {
        File fileToBeChecked = new File(filePath);
        return fileToBeChecked.exists();
    }

    /**
     * @param bundleId String identifier for particular bundle.
     * @param bundleRootDirectory String parent directory of bundle directory.
     * @return A String that will contain the path to where the bundle is located. It will just need to be completed
     *         with a specified file type, depending on whether the sought file is a .bin, .bundle, .assets, etc.
     */
    public static String getBundleDirectory(String bundleId, String bundleRootDirectory) {
        return FileUtils.joinPaths(bundleRootDirectory, "JSCode", bundleId);
    }

    /**
     * Saves a file to a specified location.
     * @param fileBytes Bytes to be saved.
     * @param directoryToSaveFile directory to where the file should be located.
     * @param fileName Name of file that should be located there.
     * @throws Exception
     */
    public static void saveFile (byte[] fileBytes, String directoryToSaveFile, String fileName) throws Exception {
        File dir = new File(directoryToSaveFile);

        if (!dir.exists()) {
            dir.mkdirs();
        }
        File saveFile = new File(dir, fileName);
        FileOutputStream fileOutputStream = null;

        try {
            fileOutputStream = new FileOutputStream(saveFile);
            fileOutputStream.write(fileBytes);
        } finally {
            Utilities.closeQuietly(fileOutputStream);
        }
    }

    /**
     * Variable used as prefix for diff directories.
     */
    private static String DIFF_DIR_PREFIX = "diff_";

    /**
     * Returns the bundle diff directory for the specified bundleID
     *
     * @param bundleId  bundle id for the desired bundle
     * @param bundleRootDirectory location where the bundle is located
     * @return Path to the diff directory for the specified bundleID
     */
    public static String getBundleDiffDirectory(String bundleId, String bundleRootDirectory) {
        // Example: bundle id "42" gives "<root>/JSCode/diff_42".
        return FileUtils.joinPaths(bundleRootDirectory, "JSCode", DIFF_DIR_PREFIX + bundleId);
    }

    /**
     * First check if the endpoint the app is talking to is the same endpoint that the cert file is for. If it is and
     * the cert file already exists in the app's file system, return a FileInputStream. Otherwise return null.
     *
     * @return InputStream for the cert file if the endpoint is what we expect and there is a cert file that was already
     *         saved, otherwise return null
     */
    public static InputStream getSavedCertFile(String url, String bundleRootDirectory) {
        // If we don't know the endpoints (first time ever calling the app), or
        // if we do not, in fact, have a saved cert file, then return null, as there is no cert file to be loaded.
        try {
            // Returns a stream only when the stored certificate URL is non-empty and matches the
            // base URL of the given url, ignoring case, and the saved file exists. The caller must
            // close the returned stream.
            if (!sessionSharedPrefs.getCertificateUrl().isEmpty() &&
                sessionSharedPrefs.getCertificateUrl().equalsIgnoreCase(Utilities.getBaseUrl(url))) {
                String savedCertFilePath = FileUtils.joinPaths(bundleRootDirectory,
                                                               "PublicCertificate",
                                                               "publicCertificate.pem");
                File savedCertFile = new File(savedCertFilePath);
                if (savedCertFile.exists()) {
                    return new FileInputStream(savedCertFile);
                }
            }
        } catch (Exception e) {
            // All exceptions should return null
        }
        return null;
    }
}
