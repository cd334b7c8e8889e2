package com.amazon.amazonbundlestoreandroid;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.amazon.amazonbundlestoreandroid.BundleTransformer.BundleTransformer;
import com.amazon.amazonbundlestoreandroid.Retrofit.Api.GetMetadata.GetMetadataResponse;
import com.amazon.amazonbundlestoreandroid.util.FileUtils;
import com.amazon.amazonbundlestoreandroid.util.SessionSharedPrefs;
import com.amazon.amazonbundlestoreandroid.util.Utilities;

import java.io.File;

/**
 * Performs the bundle construction from one version to another
 */
class BundleConstructor extends AsyncTask<Void, Void, Void> {

    /**
     * Response for the update being applied; its bundle id, build version, bundle version, bucket
     * and cert are all copied into session preferences.
     */
    private final GetMetadataResponse metadataResponse;
    private final String storageLocation;
    private final SessionSharedPrefs sessionSharedPrefs;
    private final UpdateCompletionHandler handler;

    /**
     * Constructor
     *
     * @param metadataResponse GetMetadata response class object
     * @param storageLocation Absolute storage location path
     * @param handler Handler to send back status information
     */
    BundleConstructor(@NonNull GetMetadataResponse metadataResponse,
                      @NonNull String storageLocation,
                      @NonNull UpdateCompletionHandler handler) {
        this.metadataResponse = metadataResponse;
        this.storageLocation = storageLocation;
        this.sessionSharedPrefs = SessionSharedPrefs.getInstance();
        this.handler = handler;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Save current bundle metadata
            saveCurrentMetadataAndConstruct(metadataResponse);

            // Save bundle metadata to be loaded
            saveLoadMetadataAndLoad(metadataResponse);

            // Two nulls signal success; on failure the handler gets the message and the stage name
            // "bundleConstruction".
            handler.handleCompletion(null, null);
        } catch (Exception e) {
            String errorMessage = "[ABS Exception] Error during bundle construction: " + e.getMessage();
            Utilities.printError(errorMessage, e);
            handler.handleCompletion(e.getMessage(), "bundleConstruction");
        }

        return null;
    }

    /**
     * Save current bundle metadata to Shared Preferences and construction of the bundle into original bundle
     *
     * @param metadataResponse GetMetadata response
     *
     * @throws Exception Exception with error message
     */
    private void saveCurrentMetadataAndConstruct(@NonNull GetMetadataResponse metadataResponse) throws Exception {
        String currentBundleId = sessionSharedPrefs.getCurrentBundleId();
        String currentBuildVersion = sessionSharedPrefs.getCurrentBuildVersion();
        String updateBundleId = metadataResponse.getBundleId();

        // The update becomes the current bundle before construction runs, so currentBundleId must
        // be captured first to pick the base bundle and the previous-stable record.
        sessionSharedPrefs.setCurrentBundleId(updateBundleId);
        sessionSharedPrefs.setCurrentBuildVersion(metadataResponse.getBuildVersion());
        String url = Utilities.getBaseUrl(metadataResponse.getCert());

        sessionSharedPrefs.setCertificateUrl(url);

        // Uses the bundle version code still stored from the bundle being replaced;
        // saveLoadMetadataAndLoad overwrites it afterwards.
        if (shouldSavePreviousStableBundleMetadata(metadataResponse, currentBundleId)) {
            sessionSharedPrefs.setPreviousStableBundleId(currentBundleId);
            sessionSharedPrefs.setPreviousStableBundleVersionCode(sessionSharedPrefs.getBundleVersionCode());
            sessionSharedPrefs.setPreviousStableBuildVersion(currentBuildVersion);
        }

        // Skipped when the bundle was already complete, as VerifierAndSaver marks a plain non-zip
        // bundle, so only diff archives are constructed here.
        if (!sessionSharedPrefs.isBundleConstructionComplete()) {
            try {
                constructBundle(currentBundleId, updateBundleId);
                // The diff directory is removed only after a successful transform; on failure it
                // is left in place and the error is rethrown with a prefixed message.
                FileUtils.deleteFileOrFolder(new File(FileUtils.getBundleDiffDirectory(updateBundleId, storageLocation)));
            } catch (Exception e) {
                String errorMessage = "Error during bundle construction: " + e.getMessage();
                Utilities.printError(errorMessage, e);
                throw new Exception(errorMessage);
            }
        }
    }

    /**
     * Checks if the current bundle metadata should be saved since a new update was deemed stable
     *
     * @param metadataResponse GetMetadata standard response class
     * @param currentBundleId Current bundleId
     *
     * @return <tt>true</tt> iff the current bundle metadata should be stored
     */
    private boolean shouldSavePreviousStableBundleMetadata(@NonNull GetMetadataResponse metadataResponse,
                                                           @NonNull String currentBundleId) {
        // All four must hold: the server marks the previous bundle stable, the loaded bundle is
        // not the built-in "DefaultBundle", the stored version code is lower than the update's,
        // and the current id differs from the update's id (case-insensitive). For example stored
        // code 3 and update version 4 passes, while 4 and 4 does not.
        return metadataResponse.isPreviousBundleStable()
                && !sessionSharedPrefs.getLoadBundleId().equalsIgnoreCase("DefaultBundle")
                && sessionSharedPrefs.getBundleVersionCode() < metadataResponse.getBundleVersion()
                && !currentBundleId.equalsIgnoreCase(metadataResponse.getBundleId());
    }

    /**
     * Construct the bundle by applying diffs to the original bundle
     *
     * @param currentBundleId Original bundle on which to apply the diff
     * @param updateBundleId Directory name of the saved bundle
     *
     * @throws Exception Exception with error message
     */
    private void constructBundle(@NonNull String currentBundleId,
                                 @NonNull String updateBundleId) throws Exception {
        // With "DefaultBundle" there is no stored directory to diff against, so null is passed as
        // the old bundle.
        File oldBundleFile = currentBundleId.equalsIgnoreCase("DefaultBundle") ?
                null :
                new File(FileUtils.getBundleDirectory(currentBundleId, storageLocation));

        BundleTransformer.transform(
                oldBundleFile,
                new File(FileUtils.getBundleDirectory(updateBundleId, storageLocation)),
                new File(FileUtils.getBundleDiffDirectory(updateBundleId, storageLocation))
        );
    }

    /**
     * Save to-be-loaded bundle metadata to Shared Preferences
     *
     * @param metadataResponse GetMetadata response
     */
    private void saveLoadMetadataAndLoad(@NonNull GetMetadataResponse metadataResponse) {
        // Marks construction complete before any other load metadata is written, and also on the
        // non-zip path where this flag was already set.
        sessionSharedPrefs.setBundleConstructionComplete(true);
        sessionSharedPrefs.setBundleVersionCode(metadataResponse.getBundleVersion());
        sessionSharedPrefs.setBucket(metadataResponse.getBucket());
        sessionSharedPrefs.setLastUpdateTimeStamp(System.currentTimeMillis());
        sessionSharedPrefs.setLoadBundleId(metadataResponse.getBundleId());
        sessionSharedPrefs.setLoadBuildVersion(metadataResponse.getBuildVersion());
        sessionSharedPrefs.setCurrentBuildVersion(metadataResponse.getBuildVersion());

        // Runs last, after load ids are updated, so cleanup sees the new bundle as the one in use.
        FileUtils.deleteUnusedBundleDirectories(storageLocation);
    }
}
