package com.amazon.amazonbundlestoreandroid;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Pair;

import com.amazon.amazonbundlestoreandroid.Retrofit.Api.GetMetadata.GetMetadataResponse;
import com.amazon.amazonbundlestoreandroid.security.SecureContentValidator;
import com.amazon.amazonbundlestoreandroid.util.FileUtils;
import com.amazon.amazonbundlestoreandroid.util.SessionSharedPrefs;
import com.amazon.amazonbundlestoreandroid.util.Utilities;

import java.io.File;
import java.util.Date;

/**
 * Verifies the downloaded bundle
 */
class VerifierAndSaver extends AsyncTask<Void, Void, Pair<String, String>> {

    /**
     * Prefix placed on every exception from saveAndExtractZipBundle; doInBackground searches error
     * messages for it to report the "diffUnzip" stage.
     */
    private static final String UNZIP_ERROR_TAG = "Error in unzipping bundle: ";

    private final GetMetadataResponse metadataResponse;
    private final byte[] bundle;
    private final byte[] publicKeyCert;
    private final String storageLocation;
    private final SessionSharedPrefs sessionSharedPrefs;
    private final UpdateCompletionHandler handler;

    /**
     * Constructor
     *
     * @param metadataResponseObject GetMetadata response class object
     * @param bundle Downloaded bundle
     * @param publicKeyCert Public key certificate
     * @param storageLocation Absolute storage location path
     * @param handler Handler to send back status information
     */
    VerifierAndSaver(@NonNull GetMetadataResponse metadataResponseObject,
                     @NonNull byte[] bundle,
                     @NonNull byte[] publicKeyCert,
                     @NonNull String storageLocation,
                     @NonNull UpdateCompletionHandler handler) {
        this.metadataResponse = metadataResponseObject;
        this.bundle = bundle;
        this.publicKeyCert = publicKeyCert;
        this.storageLocation = storageLocation;
        this.sessionSharedPrefs = SessionSharedPrefs.getInstance();
        this.handler = handler;
    }

    @Override
    protected Pair<String, String> doInBackground(Void... params) {
        try {
            // Nothing is written to storage unless the signature check returns true; a false
            // result and an exception both end the task with the stage
            // "ioOperationSignVerification".
            if (!verifyBundle(bundle, publicKeyCert, metadataResponse.getSignature())) {
                throw new Exception("Bundle signature verification failed");
            }
        } catch (Exception e) {
            String errorMessage = "[ABS Exception] Error during bundle verification: " + e.getMessage();
            Utilities.printError(errorMessage, e);
            return getError(e.getMessage(), "ioOperationSignVerification");
        }

        try {
            // Failure to save the certificate is only logged and does not stop the bundle from
            // being saved.
            if (metadataResponse.shouldSaveCert()) {
                String certStoragePath = FileUtils.joinPaths(storageLocation, "PublicCertificate");
                String certFileName = "publicCertificate.pem";
                FileUtils.saveFile(publicKeyCert, certStoragePath, certFileName);
            }
        } catch (Exception e) {
            String errorMessage = "[ABS Exception] Error during cert save: " + e.getMessage();
            Utilities.printError(errorMessage, e);
        }

        try {
            saveBundleFile(bundle, metadataResponse.getBundleId());
        } catch (Exception e) {
            String errorMessage;
            String caughtError;

            // Assumes e.getMessage() is non-null; an exception without a message here would throw
            // from the catch block.
            if (e.getMessage().contains(UNZIP_ERROR_TAG)) {
                errorMessage = "[ABS Exception] Error during bundle unzip: " + e.getMessage();
                caughtError = "diffUnzip";
            } else {
                errorMessage = "[ABS Exception] Error during bundle save: " + e.getMessage();
                caughtError = "ioOperationBundle";
            }

            Utilities.printError(errorMessage, e);
            return getError(e.getMessage(), caughtError);
        }

        // Null means success and makes onPostExecute start BundleConstructor.
        return null;
    }


    /**
     * Returns error pair<error-description, update-flow-stage:error-occur>
     *
     * @param description Error description
     * @param updateStageAndError Flow stage name
     *
     * @return Pair of description and flow stage
     */
    private Pair<String, String> getError(@NonNull String description, @NonNull String updateStageAndError) {
        return new Pair<>(description, updateStageAndError);
    }

    /**
     * Verifies the bundle signature using the public key and bundle
     *
     * @param bundle Bundle to be verified
     * @param ecdsaPublicKeyCertBytes Public key certificate
     * @param nativeBundleSignatureInAmazonFormat Signature to verify the bundle against
     *
     * @return True iff signature verification success
     *
     * @throws Exception Exception with error message
     */
    private boolean verifyBundle(@NonNull byte[] bundle,
                                 @NonNull byte[] ecdsaPublicKeyCertBytes,
                                 @NonNull String nativeBundleSignatureInAmazonFormat) throws Exception {
        final SecureContentValidator secureContentValidator = new SecureContentValidator();

        long beforeVerificationTimestamp = new Date().getTime();

        boolean isValidated = secureContentValidator.validate(
                ecdsaPublicKeyCertBytes,
                nativeBundleSignatureInAmazonFormat,
                bundle
        );

        // Logs elapsed milliseconds whatever the result, so "successfully" appears even when
        // isValidated is false.
        Log.d("UIToolkitReactUpdater", "ReactUpdater: bundle successfully verified in "
                + (new Date().getTime() - beforeVerificationTimestamp)
                + " milliseconds");

        return isValidated;
    }

    /**
     * Saves and extracts the bundle if zip file, else store the bundle
     *
     * @param bundle Bundle to be saved
     * @param newBundleId New bundleId that will be used to store the bundle
     *
     * @throws Exception Exception with error message
     */
    private void saveBundleFile(@NonNull byte[] bundle,
                                @NonNull String newBundleId) throws Exception {
        // A zip is treated as a diff archive that BundleConstructor later turns into a full
        // bundle; any other content is stored directly as the complete bundle.
        if (FileUtils.isZipFile(bundle)) {
            saveAndExtractZipBundle(bundle, newBundleId);
        } else {
            FileUtils.saveFile(bundle, FileUtils.getBundleDirectory(newBundleId, storageLocation), "index.android.bundle");
            // A plain bundle needs no construction, so this flag makes BundleConstructor skip the
            // transform.
            sessionSharedPrefs.setBundleConstructionComplete(true);
        }
    }

    /**
     * Saves and unzips the bundle we have just downloaded
     *
     * @param bundle Zipped bundle to be saved
     * @param newBundleId New bundleId that will be used to store the bundle
     *
     * @throws Exception Exception with error message
     */
    private void saveAndExtractZipBundle(@NonNull byte[] bundle,
                                         @NonNull String newBundleId) throws Exception {
        try {
            String diffRootPath = FileUtils.getBundleDiffDirectory(newBundleId, storageLocation);

            // The archive is written into the diff directory under the bundle id as its file name,
            // unzipped in place, then deleted, leaving only the extracted entries.
            FileUtils.saveFile(bundle, diffRootPath, newBundleId);

            File zipFile = new File(FileUtils.joinPaths(diffRootPath, newBundleId));

            FileUtils.unzipFile(zipFile, diffRootPath);

            FileUtils.deleteFileOrFolder(zipFile);
        } catch (Exception e) {
            // Wraps every failure, including save and delete errors, as an unzip error; the
            // message is the tag alone and the cause is kept.
            Exception gzipCorruptionException = new Exception(UNZIP_ERROR_TAG, e);
            throw gzipCorruptionException;
        }
    }

    @Override
    protected void onPostExecute(Pair<String, String> error) {
        // Runs on the main thread; the next stage is started only when verification and saving
        // returned no error.
        if (error != null) {
            handler.handleCompletion(error.first, error.second);
        } else {
            new BundleConstructor(
                    metadataResponse,
                    storageLocation,
                    handler
            ).execute();
        }
    }
}
