/*
 * Builds a new bundle directory from an optional previous bundle and a diff directory that holds
 * transform.json and an optional content folder. With a previous bundle, transform copies it in
 * unless a delete-all token leads the delete list, removes the listed paths and applies the move
 * map. It then lays the diff's content folder over the result and finally applies the duplicate
 * map inside the new bundle, so later steps overwrite earlier files at the same path. An
 * IOException in these steps deletes the new directory and is rethrown wrapped in a plain
 * Exception.
 */
package com.amazon.amazonbundlestoreandroid.BundleTransformer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.amazon.amazonbundlestoreandroid.util.FileUtils;
import com.amazon.amazonbundlestoreandroid.util.Utilities;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BundleTransformer {
    private static final String TRANSFORM_FILE_NAME = "transform.json";
    private static final String CONTENTS_DIR_NAME = "content";
    /**
     * Only the first entry of the delete list is compared with this token; when it matches, the
     * previous bundle is not copied and no single deletions run.
     */
    private static final String DELETE_ALL_CONTENT_TOKEN = "*";

    public static void transform(@Nullable final File prevBundleDir,
                                 @NonNull final File newBundleDir,
                                 @NonNull final File transformBundleDir) throws Exception {
        // Loaded outside the try, so a failure here happens before anything is written and does
        // not delete newBundleDir.
        final BundleTransform transformJson = loadTransformJsonFile(transformBundleDir);
        try {
            if (prevBundleDir != null) {
                duplicateOldBundle(transformJson.getDelete(), prevBundleDir, newBundleDir);
                deleteOldFiles(transformJson.getDelete(), newBundleDir);
                moveOrDuplicateOldFiles(transformJson.getMoveOld(), prevBundleDir, newBundleDir);
            }
            // Runs with or without a previous bundle, so a first install is the diff's content
            // plus its duplicates.
            copyNewFiles(transformBundleDir, newBundleDir);
            duplicateNewFiles(transformJson.getDuplicateNew(), newBundleDir);

        } catch (IOException exception) {
            Utilities.printError("Error in transforming bundle", "Error occurred in transformation steps", exception);
            FileUtils.deleteFileOrFolder(newBundleDir);
            throw new Exception(exception);
        }
    }

    /**
     * Reads transformBundleDir/transform.json with Gson; only a missing file is logged and
     * rewrapped here, other errors pass through, and both readers are closed in finally either
     * way.
     */
    private static BundleTransform loadTransformJsonFile(@NonNull final File transformBundleDir) throws Exception {
        FileReader transformFile = null;
        BufferedReader bufferedFileReader = null;
        try {
            final String transformFilePath = FileUtils.joinPaths(transformBundleDir.getPath(), TRANSFORM_FILE_NAME);
            transformFile = new FileReader(transformFilePath);
            bufferedFileReader = new BufferedReader(transformFile);
            return new Gson().fromJson(bufferedFileReader, BundleTransform.class);
        } catch (FileNotFoundException exception) {
            Utilities.printError("Error in loading transform", "transform.json absent from diff received", exception);
            throw new Exception(exception);
        } finally {
            Utilities.closeQuietly(transformFile);
            Utilities.closeQuietly(bufferedFileReader);
        }
    }

    /**
     * Copies the previous bundle's contents into the new directory unless the delete-all token is
     * present; an IOException is logged and rethrown wrapped.
     */
    private static void duplicateOldBundle(@Nullable final String[] delete,
                                           @NonNull final File prevBundleDir,
                                           @NonNull final File newBundleDir) throws IOException {
        try {
            final boolean shouldDuplicatePrevBundle = shouldDuplicatePreviousBundle(delete);
            if (shouldDuplicatePrevBundle) {
                FileUtils.copyFolderContents(prevBundleDir, newBundleDir.getAbsolutePath());
            }
        } catch (IOException exception) {
            Utilities.printError("Error in duplicating old bundle contents to new bundle dir", exception);
            throw new IOException(exception);
        }
    }

    private static boolean shouldDuplicatePreviousBundle(@Nullable final String[] delete) {
        return !blockContainsDeleteAllToken(delete);
    }

    private static boolean blockContainsDeleteAllToken(@Nullable final String[] delete) {
        // Null or empty lists give false, so the old bundle is copied; ["*"] and ["*", "x"] give
        // true, ["x", "*"] gives false.
        return delete != null && delete.length > 0 && delete[0].equals(DELETE_ALL_CONTENT_TOKEN);
    }

    /**
     * Each entry is resolved under the new bundle and deleted only if its canonical path stays
     * inside it; an entry such as "../x" is skipped without error.
     */
    private static void deleteOldFiles(@Nullable final String[] delete,
                                       @NonNull final File newBundleDir) {
        final String newBundlePath = newBundleDir.getPath();
        final boolean blockContainsDeleteAllToken = blockContainsDeleteAllToken(delete);

        if (!blockContainsDeleteAllToken && delete != null) {
            for (String file : delete) {
                final File target = new File(FileUtils.joinPaths(newBundlePath, file));
                if (isWithinDir(newBundleDir, target)) {
                    FileUtils.deleteFileOrFolder(target);
                }
            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links; the added separator stops a
     * sibling such as /b/bundle2 from matching base /b/bundle, and the base itself counts as
     * inside. If canonicalisation fails the result is false.
     */
    private static boolean isWithinDir(@NonNull final File baseDir, @NonNull final File target) {
        try {
            final String basePath = baseDir.getCanonicalPath();
            final String targetPath = target.getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException exception) {
            return false;
        }
    }

    /**
     * Unlike deleteOldFiles, which skips such paths, this throws an IOException, which aborts
     * transform and deletes the new bundle.
     */
    private static File resolveInDir(@NonNull final File baseDir, @NonNull final String name) throws IOException {
        final File resolved = new File(baseDir, name);
        if (!isWithinDir(baseDir, resolved)) {
            throw new IOException("Path outside of bundle directory: " + name);
        }
        return resolved;
    }

    private static void moveOrDuplicateOldFiles(@NonNull final Map<String, String[]> moveOld,
                                                @NonNull final File prevBundleDir,
                                                @NonNull final File newBundleDir) throws IOException {
        try {
            moveOrDuplicateFiles(prevBundleDir, newBundleDir, moveOld, true);
        } catch (IOException exception) {
            Utilities.printError("Error in moving/duplicating old files in new bundle dir", exception);
            throw new IOException(exception);
        }
    }

    /**
     * Lays the diff's content folder over the new bundle; a diff without that folder adds nothing.
     */
    private static void copyNewFiles(@NonNull final File transformBundleDir,
                                     @NonNull final File newBundleDir) throws IOException {
        final String newBundlePath = newBundleDir.getPath();

        final File contentsDir = new File(FileUtils.joinPaths(transformBundleDir.getPath(), CONTENTS_DIR_NAME));
        if (contentsDir.exists()) {
            FileUtils.copyFolderContents(contentsDir, newBundlePath);
        }
    }

    /**
     * Source and target are both the new bundle and nothing is deleted, so each key is copied to
     * every path it lists.
     */
    private static void duplicateNewFiles(@NonNull final Map<String, String[]> duplicateNew,
                                          @NonNull final File newBundleDir) throws IOException {
        try {
            moveOrDuplicateFiles(newBundleDir, newBundleDir, duplicateNew, false);
        } catch (IOException exception) {
            Utilities.printError("Error in duplicating new files in new bundle dir", exception);
            throw new IOException(exception);
        }

    }

    /**
     * Every target name is recorded, so in move mode a key is deleted from the new bundle only
     * when no entry lists it as a target; e.g. {a:[b], b:[c]} copies a to b and b to c from
     * sourceDir, then deletes only a. A null map does nothing.
     */
    private static void moveOrDuplicateFiles(@NonNull final File sourceDir,
                                             @NonNull final File newBundleDir,
                                             @Nullable final Map<String, String[]> movedOrDuplicatedContents,
                                             final boolean deleteOldFiles) throws IOException {
        if (movedOrDuplicatedContents == null) {
            return;
        }
        final Set<String> moved = new HashSet<>();
        for (String oldFile : movedOrDuplicatedContents.keySet()) {
            String[] duplicationMap = movedOrDuplicatedContents.get(oldFile);
            final File oldFileLocation = resolveInDir(sourceDir, oldFile);
            for (String newFile : duplicationMap) {
                moved.add(newFile);
                // A path mapped to itself is not copied but still counts as a target, so it
                // survives the deletion pass.
                if (!oldFile.equals(newFile)) {
                    FileUtils.copyFile(oldFileLocation, resolveInDir(newBundleDir, newFile));
                }
            }
        }
        // Deletion waits until every target is recorded, so no key is checked against a partial
        // set.
        if (deleteOldFiles) {
            for (String oldFile : movedOrDuplicatedContents.keySet()) {
                if (!moved.contains(oldFile)) {
                    FileUtils.deleteFileOrFolder(resolveInDir(newBundleDir, oldFile));
                }
            }
        }
    }
}
